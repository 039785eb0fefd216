/*
 * Marks the shared holder as shown, then forwards the show event to the wrapped listener.
 */
package app.image;

import android.content.DialogInterface;

public class ShowListenerWrapper implements DialogInterface.OnShowListener {
    public final DialogHolder holder;
    public final DialogInterface.OnShowListener listener;

    public ShowListenerWrapper(DialogHolder holder, DialogInterface.OnShowListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        holder.shown = true;
        if (listener != null) listener.onShow(dialog);
    }
}
