/*
 * Asks for a parental PIN as a Single of Boolean: each subscription opens a ParentalPinDialog
 * whose result listener emits true or false. The new dialog replaces whatever DialogHelper is
 * showing and is tracked there by weak reference. If a PIN dialog is already showing, no new one
 * opens.
 */
package d.a.a.a.c.playback;

import android.app.Activity;
import android.app.Dialog;

import rx.Single;

import app.playback.checks.ConsentPrompt;
import d.a.a.a.c.parentalcontrol.ParentalPinDialog;
import app.playback.options.DialogHelper;

import java.lang.ref.WeakReference;

public class ProfileSelectionDialogSource implements ConsentPrompt {
    @Override
    public Single<Boolean> request(String str, Activity activity) {
        return Single.fromEmitter(subscriber -> {
            DialogHelper helper = DialogHelper.instance;
            DialogResultListener listener = new DialogResultListener(this, subscriber);
            WeakReference<Dialog> current = helper.currentDialog;
            // Only open the PIN dialog if one is not already showing
            if (!(current != null && current.get() != null && helper.currentDialog.get().isShowing() && helper.currentDialog.get() instanceof ParentalPinDialog)) {
                Dialog dialog = new ParentalPinDialog(activity, listener, str);
                // Dismissed before the reference is replaced, so the helper closes the old dialog
                // rather than the new one.
                helper.dismissDialog();
                helper.currentDialog = new WeakReference<>(dialog);
                dialog.show();
            }
        });
    }
}
