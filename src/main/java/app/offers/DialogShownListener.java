package app.offers;

import android.app.Dialog;

import app.alert.BaseAlert;

public class DialogShownListener implements BaseAlert.DialogShowListener {

    public final BasePurchaseViewManager manager;

    public DialogShownListener(BasePurchaseViewManager manager) {
        this.manager = manager;
    }

    @Override
    public void onShow(Dialog dialog) {
        // A null offersDialogView means closeOffersListDialog already ran, so a dialog that shows
        // afterwards is closed right away.
        if (manager.offersDialogView == null) {
            manager.closeCurrentDialog();
        }
    }
}
