/*
 * Handles the buttons of the purchase confirmation dialog. Positive records a trial start or
 * premium purchase with analytics and moves the state machine from payment to processingPayment.
 * Negative resumes payment through the PurchaseManager.
 */
package app.offers;

import android.content.DialogInterface;

import app.alert.BaseAlert;
import d.a.a.a.b.analytics.Analytics;
import app.offer.model.OfferDetails;

public class PurchaseDialogListener implements BaseAlert.ButtonClickListener {

    public final BasePurchaseViewManager manager;
    public final boolean isTrial;
    public final OfferDetails offerDetails;

    public PurchaseDialogListener(BasePurchaseViewManager manager, boolean isTrial, OfferDetails offerDetails) {
        this.manager = manager;
        this.isTrial = isTrial;
        this.offerDetails = offerDetails;
    }

    @Override
    public void onDialogButtonClicked(int buttonId) {
        // Any other button id, such as neutral, falls through the switch and is ignored.
        switch (buttonId) {
            case DialogInterface.BUTTON_POSITIVE:
                if (isTrial) {
                    Analytics.trackPurchase(offerDetails, "trial start");
                } else {
                    Analytics.trackPurchase(offerDetails, "premium purchase");
                }

                manager.purchaseContext.machine.transition("payment~processingPayment");
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                manager.purchaseContext.resumePayment();
                break;
        }
    }
}
