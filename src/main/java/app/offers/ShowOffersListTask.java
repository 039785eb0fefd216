/*
 * Shows the offers list dialog, creating it on first use, and fills it with the offers stored in
 * the machine under "offerDialogListItems". All view work is posted to the main looper. If the
 * view manager has no activity or the dialog cannot be created, the purchase is cancelled instead.
 * On creation the positive button is disabled and screen views are tracked. The spinner is then
 * hidden, the button re-enabled, the list adapter set, and the title and text replaced when the
 * first offer has a trial available.
 */
package app.offers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.vending.constants.VendingConstants;

import app.analytics.RemoteLogHub;
import app.base.AppStrings;
import app.base.DimenIds;
import app.base.LayoutIds;
import app.base.ResIds;
import app.content.dictionary.Dictionary;
import app.vending.Offer;
import app.statemachine.Action;
import app.track.model.StringUtils;
import d.a.a.a.b.analytics.Analytics;

import java.util.List;

/**
 * Shows or updates the dialog with the list of offers
 */
public class ShowOffersListTask extends Action {

    public final PurchaseStateMachine presenter;

    public ShowOffersListTask(PurchaseStateMachine presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        // The offers list is read before posting, so the runnable uses the list that was stored
        // when the task ran.
        final List offers = machine.getData("offerDialogListItems", List.class);
        final String mediaName = machine.getData("media_name", String.class);

        // Views are only touched on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BasePurchaseViewManager viewManager = presenter.getViewManager();
                RemoteLogHub.getInstance().log("b1", EventConstants.LogLevel.DEBUG,
                        "BasePurchaseViewManager, updateOffersListDialog()");
                Activity activity = viewManager.getActivity();
                // With no activity no dialog can be built, so the purchase is cancelled and
                // nothing else in the runnable runs.
                if (activity == null) {
                    viewManager.purchaseContext.cancelPurchase();
                    return;
                }
                // A non-null offersDialogView means the dialog already exists. Only the first call
                // creates it; later calls just refresh its contents.
                if (viewManager.offersDialogView == null) {
                    RemoteLogHub.getInstance().log("b1", EventConstants.LogLevel.DEBUG,
                            "BasePurchaseViewManager, showOffersListDialog()");
                    Analytics.trackScreenView("Shop/Pack Options");
                    RemoteLogHub.getInstance().events.screenViews.onNext(new ViewedScreenEvent("Shop/Pack Options"));
                    RemoteLogHub.getInstance().log("b1", EventConstants.LogLevel.DEBUG,
                            "BasePurchaseViewManager, createOffersListDialog()");
                    // The activity is fetched again here. If it is null, offersDialogView stays
                    // null and the check below also cancels the purchase.
                    Activity dialogActivity = viewManager.getActivity();
                    if (dialogActivity == null) {
                        viewManager.purchaseContext.cancelPurchase();
                    } else {
                        viewManager.offersDialogView = viewManager.showDialog(dialogActivity,
                                new CloseDialogButtonListener(viewManager),
                                Dictionary.getInstance().getString(AppStrings.dialog_offer_list_title),
                                LayoutIds.dialog_offers_list, Dictionary.getInstance().getString(AppStrings.cancel), null,
                                null, new CloseOnBackKeyListener(viewManager),
                                new DialogShownListener(viewManager));
                    }
                    View createdView = viewManager.offersDialogView;
                    if (createdView != null) {
                        // The positive button stays disabled until the offers are shown
                        Button button = (Button) createdView.getRootView()
                                .findViewById(ResIds.dialog_offers_positive_btn);
                        button.setClickable(false);
                        button.setEnabled(false);
                    }
                    Analytics.trackScreenView("Shop/Pack Options");
                    RemoteLogHub.getInstance().events.screenViews.onNext(new ViewedScreenEvent("Shop/Pack Options"));
                }
                // Both an existing dialog and a just-created one are filled here. The button
                // disabled during creation is re-enabled in the same main-thread pass.
                View dialogView = viewManager.offersDialogView;
                if (dialogView == null) {
                    viewManager.purchaseContext.cancelPurchase();
                } else {
                    View rootView = dialogView.getRootView();
                    Button button = (Button) rootView.findViewById(ResIds.dialog_offers_positive_btn);
                    button.setClickable(true);
                    button.setEnabled(true);
                    viewManager.offersDialogView.findViewById(ResIds.spinner).setVisibility(View.GONE);
                    // With more than one offer, the list container gets the height from the
                    // dimension resource. With two offers the container has that fixed height,
                    // while a single offer keeps the layout's own height.
                    if (offers.size() > 1) {
                        ((LinearLayout) viewManager.offersDialogView.findViewById(ResIds.dialog_offers_list_container))
                                .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        activity.getResources()
                                                .getDimensionPixelSize(DimenIds.dialog_offer_list_max_height)));
                    }
                    ((ListView) viewManager.offersDialogView.findViewById(ResIds.dialog_offers_list))
                            .setAdapter(new OfferListAdapter(activity, offers));
                    // Only the first offer's purchase state decides this. If that offer has a
                    // trial available, the dialog's title and text are replaced with the
                    // dictionary strings.
                    if (StringUtils.hasItems(offers)
                            && ((Offer) offers.get(0)).getPurchaseState() == VendingConstants.PURCHASE_STATE.TRIAL_AVAILABLE) {
                        activity.getApplicationContext();
                        Offer titleOffer = (Offer) offers.get(0);
                        String title = Dictionary.getInstance().getString(AppStrings.dialog_offer_list_title);
                        ((TextView) rootView.findViewById(ResIds.dialog_offers_title)).setText(title);
                        activity.getApplicationContext();
                        Offer textOffer = (Offer) offers.get(0);
                        String text = Dictionary.getInstance().getString(AppStrings.dialog_offer_text);
                        ((TextView) rootView.findViewById(ResIds.dialog_offers_text)).setText(text);
                    }
                }
            }
        });
    }
}
