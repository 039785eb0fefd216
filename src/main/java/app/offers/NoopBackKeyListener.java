/*
 * Key listener that consumes every key, so Back and all other keys never reach the dialog's own
 * handling.
 */
package app.offers;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class NoopBackKeyListener implements DialogInterface.OnKeyListener {

    public NoopBackKeyListener(BasePurchaseViewManager viewHelper) {
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // consume every key
        return true;
    }
}
