/*
 * Dialog show listener that runs the given Runnable each time the dialog is shown, on whatever
 * thread delivers onShow; a null Runnable makes it do nothing.
 */
package app.offers;

import android.app.Dialog;

import app.alert.BaseAlert;

public class RunnableDialogShownListener implements BaseAlert.DialogShowListener {

    public final Runnable onShown;

    public RunnableDialogShownListener(BasePurchaseViewManager basePurchaseViewManager, Runnable onShown) {
        this.onShown = onShown;
    }

    @Override
    public void onShow(final Dialog dialog) {
        if (onShown != null) {
            onShown.run();
        }
    }
}
