/*
 * Maps the buttons of the unsubscribe confirmation onto the purchase context held by the shared
 * view manager, either by moving its state machine or by cancelling the flow.
 */
package app.offers;

import android.content.DialogInterface;

import app.alert.BaseAlert;

/**
 * Buttons of the unsubscribe confirmation: confirming starts processing the unsubscribe, the
 * negative button ends the flow.
 */
public class UnsubscribeConfirmListener implements BaseAlert.ButtonClickListener {

    public final BasePurchaseViewManager manager;

    public UnsubscribeConfirmListener(BasePurchaseViewManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDialogButtonClicked(int buttonId) {
        // Any other button id, such as the neutral one, is ignored and leaves the machine where it
        // is.
        switch (buttonId) {
            case DialogInterface.BUTTON_POSITIVE:
                manager.purchaseContext.machine.transition("unsubscribe~processingUnsubscribe");
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                manager.purchaseContext.cancelPurchase();
                break;
        }
    }
}
