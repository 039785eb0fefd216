/*
 * Shows full-screen dialogs for content info and for parental control, and keeps at most one of
 * them tracked through a weak reference to the last dialog shown. Each show method builds its
 * dialog, dismisses whatever is still tracked, records the new dialog and only then shows it.
 */
package app.playback.options;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.datasources.ContentData;
import com.quadro.tv.platform.R;

import app.image.FullScreenDialog;
import app.recordings.manage.BoolIntListener;
import app.ui.detail.content.ContentInfoHolder;
import app.ui.detail.content.ContentInfoHolder.ContentInfoViews;
import app.ui.detail.content.TopGravityLayoutListener;
import app.ui.parentalcontrol.ParentalControlDialog;

import java.lang.ref.WeakReference;

public final class DialogHelper {
    public static DialogHelper instance = new DialogHelper();
    /**
     * This reference is weak, so get() may return null once the dialog has been collected.
     */
    public WeakReference<Dialog> currentDialog;

    public void showContentInfo(Context context, ContentData contentData, View parent) {
        // Null content returns before any dialog is built, so the current dialog stays on screen.
        if (contentData == null) {
            return;
        }

        Dialog dialog = new FullScreenDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.content_info_overlay, (ViewGroup) parent, false);
        ContentInfoViews contentInfoViews = new ContentInfoViews(view);
        dialog.setContentView(contentInfoViews.root);
        ContentInfoHolder holder = new ContentInfoHolder();
        holder.adapter.bind(contentInfoViews, contentData);
        // The listener runs on each layout pass of the info section, using the holder and views
        // bound above.
        contentInfoViews.infoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new TopGravityLayoutListener(holder, contentInfoViews, context));
        dismissDialog();
        currentDialog = new WeakReference<>(dialog);
        dialog.show();
    }

    public void showActivityDialog(Activity activity) {
        Dialog dialog = new ParentalControlDialog(activity);
        dismissDialog();
        currentDialog = new WeakReference<>(dialog);
        dialog.show();
    }

    public void dismissOnClick(View v) {
        dismissDialog();
    }

    /**
     * The listener always gets false and 0; the dialog argument is not read.
     */
    public static void onDialogDismissed(BoolIntListener listener, DialogInterface dialog) {
        listener.onChanged(false, 0);
    }

    /**
     * This does nothing when no dialog was recorded, or when it was collected or is no longer
     * showing.
     */
    public void dismissDialog() {
        if (currentDialog != null && currentDialog.get() != null && currentDialog.get().isShowing()) {
            currentDialog.get().dismiss();
        }
    }
}
