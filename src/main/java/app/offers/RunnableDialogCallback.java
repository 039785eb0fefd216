/*
 * Runs the given Runnable when the dialog is shown; a null Runnable makes this a no-op, and the
 * view manager is not stored.
 */
package app.offers;

import android.app.Dialog;

import app.alert.BaseAlert;

public class RunnableDialogCallback implements BaseAlert.DialogShowListener {
    public final Runnable runnable;
    public RunnableDialogCallback(BasePurchaseViewManager purchaseViewManager, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onShow(Dialog dialog) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
