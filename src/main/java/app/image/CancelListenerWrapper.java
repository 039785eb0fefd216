/*
 * Forwards a dialog cancel to the wrapped listener, if one was given.
 */
package app.image;

import android.content.DialogInterface;

public class CancelListenerWrapper implements DialogInterface.OnCancelListener {
    public final DialogInterface.OnCancelListener listener;

    public CancelListenerWrapper(DialogHolder holder, DialogInterface.OnCancelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) listener.onCancel(dialog);
    }
}
