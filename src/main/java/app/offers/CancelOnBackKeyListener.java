/*
 * Key listener for purchase dialogs that resumes payment through the manager's PurchaseManager
 * when Back is released.
 */
package app.offers;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class CancelOnBackKeyListener implements DialogInterface.OnKeyListener {

    public final BasePurchaseViewManager manager;

    public CancelOnBackKeyListener(BasePurchaseViewManager viewHelper) {
        this.manager = viewHelper;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Only Back's key-up acts, so one press resumes payment once; returning true consumes
        // every key, including Back's key-down.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //noinspection ResourceType
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                manager.purchaseContext.resumePayment();
            }
        }
        return true;
    }
}
