/*
 * Routes clicks on a dialog's own button views to a DialogInterface listener as BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, then dismisses the shared dialog.
 */
package app.image;

import android.content.DialogInterface;
import android.view.View;

public class ButtonClickListener implements View.OnClickListener {
    public final DialogHolder holder;
    public final DialogInterface.OnClickListener listener;
    public final int positiveId;
    public final int negativeId;

    public ButtonClickListener(DialogHolder holder, DialogInterface.OnClickListener listener,
                        int positiveId, int negativeId) {
        this.holder = holder;
        this.listener = listener;
        this.positiveId = positiveId;
        this.negativeId = negativeId;
    }

    @Override
    public void onClick(View v) {
        // With a null listener a click does nothing, not even dismiss.
        if (listener != null) {
            if (v.getId() == positiveId) {
                listener.onClick(holder.dialog, DialogInterface.BUTTON_POSITIVE);
            } else if (v.getId() == negativeId) {
                listener.onClick(holder.dialog, DialogInterface.BUTTON_NEGATIVE);
            }
            // Reached for any clicked view, so a view matching neither id still dismisses without
            // a callback.
            holder.dialog.dismiss();
        }
    }
}
