/*
 * Fills a text view with the purchase confirmation text for an offer, choosing between the trial
 * and the regular dictionary template. As a plain Runnable it can be handed to
 * RunnableDialogShownListener so the text is set when the dialog shows. It calls setText, so it
 * has to run on the main thread.
 */
package app.offers;

import android.widget.TextView;

import app.base.AppStrings;
import app.content.dictionary.Dictionary;
import app.offer.model.OfferDetails;

public class TrialTextUpdateRunnable implements Runnable {

    public final BasePurchaseViewManager manager;
    public final boolean isTrial;
    public final OfferDetails offerDetails;
    public final TextView textView;

    public TrialTextUpdateRunnable(BasePurchaseViewManager manager, boolean isTrial, TextView textView, OfferDetails offerDetails) {
        this.manager = manager;
        this.isTrial = isTrial;
        this.textView = textView;
        this.offerDetails = offerDetails;
    }

    @Override
    public void run() {
        // set the purchase confirmation text
        if (isTrial) {
            // The trial template takes four arguments in this order: display name, offer name,
            // price text and carrier name.
            textView.setText(
                    Dictionary.getInstance().format(
                            AppStrings.dialog_confirmation_trial_start_text,
                            offerDetails.getDisplayName(),
                            offerDetails.offerData.name,
                            manager.purchaseContext.getPriceText(offerDetails),
                            Dictionary.getInstance().getString(AppStrings.carrier_name)
                    )
            );
        } else {
            // The regular template takes only two arguments: the price text and the carrier name.
            textView.setText(
                    Dictionary.getInstance().format(
                            AppStrings.dialog_confirmation_text,
                            manager.purchaseContext.getPriceText(offerDetails),
                            Dictionary.getInstance().getString(AppStrings.carrier_name)
                    )
            );
        }
    }
}
