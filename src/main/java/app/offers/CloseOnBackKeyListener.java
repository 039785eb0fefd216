/*
 * Key listener for purchase dialogs that cancels the purchase through the manager's
 * PurchaseManager when Back is released.
 */
package app.offers;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class CloseOnBackKeyListener implements DialogInterface.OnKeyListener {

    public final BasePurchaseViewManager manager;

    public CloseOnBackKeyListener(BasePurchaseViewManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Acting only on key-up fires one cancel per press; returning true consumes all keys, so
        // the dialog's own Back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //noinspection ResourceType
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                manager.purchaseContext.cancelPurchase();
            }
        }
        return true;
    }
}
