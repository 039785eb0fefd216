/*
 * Button listener for purchase dialogs that cancels the purchase through the manager's
 * PurchaseManager, whichever button id it receives.
 */
package app.offers;

import app.alert.BaseAlert;

public class CloseDialogButtonListener implements BaseAlert.ButtonClickListener {

    public final BasePurchaseViewManager manager;

    public CloseDialogButtonListener(BasePurchaseViewManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDialogButtonClicked(int buttonId) {
        // any button cancels the purchase
        manager.purchaseContext.cancelPurchase();
    }
}
