/*
 * Dialog with the full-screen style whose dismiss checks the owning activity first.
 */
package app.image;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import app.base.DialogResources;
import app.content.AppUtils;

public class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context activity) {
        super(activity, DialogResources.FullScreenDialog);
    }

    @Override
    public void dismiss() {
        final Context context = getContext();
        final Activity activity = AppUtils.findActivity(this);
        if (activity != null) {
            // Dismisses unless the activity is both finishing and destroyed; with no activity
            // found, it always dismisses.
            if (!activity.isFinishing() || !activity.isDestroyed()) {
                super.dismiss();
            }
        } else {
            super.dismiss();
        }
    }
}
