/*
 * Fills the unsubscribe confirmation dialog once its views exist; the caller passes in the root
 * view, the text view and the divider. It reads the ReasonSelection stored under
 * "unsubscribeReasons" in the purchase state machine. It then builds check boxes that write
 * straight back into that object's map, so later steps read the choices made here.
 */
package app.offers;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.AppStrings;
import app.base.ResIds;
import app.content.dictionary.Dictionary;
import app.offer.model.OfferDetails;

/**
 * Fills the unsubscribe confirmation: the text for the offer, and one check box per configured
 * unsubscribe reason. Checking a box marks that reason as selected in the stored ReasonSelection,
 * which ProcessUnsubscribeAction reports. Without configured reasons the divider and the reason
 * list stay hidden.
 */
public class UnsubscribeConfirmationBinder implements Runnable {

    public final BasePurchaseViewManager manager;
    public final boolean isTrial;
    public final View divider;
    public final Activity activity;
    public final OfferDetails offerDetails;
    public final TextView textView;
    public final View view;

    public UnsubscribeConfirmationBinder(BasePurchaseViewManager manager, boolean isTrial, View divider, Activity activity,
                                         OfferDetails offerDetails, TextView textView, View view) {
        this.manager = manager;
        this.isTrial = isTrial;
        this.divider = divider;
        this.activity = activity;
        this.offerDetails = offerDetails;
        this.textView = textView;
        this.view = view;
    }

    @Override
    public void run() {
        // A null offerDetails puts an empty pack name into the text instead of failing.
        String packageTitle = offerDetails != null ? offerDetails.offerData.name : "";
        textView.setText(Dictionary.getInstance().getString(isTrial ? AppStrings.dialog_confirmation_unsubscribe_trial_text
                : AppStrings.dialog_confirmation_unsubscribe_text, packageTitle));

        // This is the object stored in the machine, not a copy made here, so the listeners below
        // change the stored selection in place.
        final ReasonSelection selection = manager.purchaseContext.machine.getData("unsubscribeReasons", ReasonSelection.class);
        LinearLayout container = (LinearLayout) view.findViewById(ResIds.unsubscribe_reasons_container);
        if (selection == null) {
            divider.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            return;
        }
        divider.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        // Clears the boxes of an earlier run, so running the binder again does not add each reason
        // twice.
        container.removeAllViews();
        for (final String reason : selection.reasons.keySet()) {
            CheckBox checkBox = new CheckBox(activity);
            checkBox.setText(reason);
            // The map's Boolean is unboxed here, so a reason mapped to null throws
            // NullPointerException.
            checkBox.setChecked(selection.reasons.get(reason));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each listener captures its own reason, so checking a box updates only that
                    // key.
                    selection.reasons.put(reason, isChecked);
                }
            });
            container.addView(checkBox);
        }
    }
}
