/*
 * Calls the success callback's onSuccess for any dialog button, since which is ignored; a null
 * callback means clicks do nothing. The view manager is not stored.
 */
package app.offers;

import app.alert.BaseAlert;
import app.offer.vending.VendingCallback;

public class SuccessDialogClickListener implements BaseAlert.ButtonClickListener {
    public final VendingCallback successCallback;
    public SuccessDialogClickListener(BasePurchaseViewManager purchaseViewManager, VendingCallback successCallback) {
        this.successCallback = successCallback;
    }

    @Override
    public void onDialogButtonClicked(int which) {
        if(successCallback != null) {
            successCallback.onSuccess();
        }
    }
}
