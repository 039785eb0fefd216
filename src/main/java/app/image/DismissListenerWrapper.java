/*
 * Marks the shared holder as not shown on dismiss, then forwards to the wrapped listener.
 */
package app.image;

import android.content.DialogInterface;

public class DismissListenerWrapper implements DialogInterface.OnDismissListener {
    public final DialogHolder holder;
    public final DialogInterface.OnDismissListener listener;

    public DismissListenerWrapper(DialogHolder holder, DialogInterface.OnDismissListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The flag is cleared before the callback runs, so the callback already sees the dialog as
        // hidden.
        holder.shown = false;
        if (listener != null) listener.onDismiss(dialog);
    }
}
