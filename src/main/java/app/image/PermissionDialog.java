/*
 * Full-screen, non-cancelable dialog with a single button. The button's label depends on the
 * permission mode, and a press is reported as a positive click before the dialog closes.
 */
package app.image;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.symerex.client.connect.core.AppManager;

import app.alert.BaseAlert;
import app.analytics.RemoteLogHub;
import app.base.AppStrings;
import app.base.LayoutIds;
import app.base.ResIds;
import app.content.dictionary.Dictionary;
import app.di.AppComponent;

public class PermissionDialog extends FullScreenDialog {

    public static final String TAG = PermissionDialog.class.getSimpleName();
    public BaseAlert.ButtonClickListener listener;
    public int permissionMode;

    public PermissionDialog(Context context, int permissionMode, BaseAlert.ButtonClickListener listener) {
        super(context);
        this.listener = listener;
        this.permissionMode = permissionMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dialog_permission_info);
        // Back presses and outside taps cannot close the dialog, so the button is the only way
        // out.
        setCancelable(false);
        View.OnClickListener clickListener = view -> {
            if (view.getId() == ResIds.dialog_permission_btn) {
                if (listener != null) {
                    // The listener runs before dismiss, and a null listener still lets the button
                    // close the dialog.
                    listener.onDialogButtonClicked(Dialog.BUTTON_POSITIVE);
                }
                dismiss();
            }
        };
        Button btn = findViewById(ResIds.dialog_permission_btn);
        Dictionary dict = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
        // Mode 1 shows the give-permissions label, and every other value, including 0 or a
        // negative number, shows the go-to-settings label.
        if (permissionMode != 1) {
            btn.setText(dict.getString(AppStrings.go_to_settings_text));
        } else btn.setText(dict.getString(AppStrings.give_permissions_text));
        btn.setOnClickListener(clickListener);
    }

    public void showPermissionOverlay(Activity context) {
        RemoteLogHub.getInstance().logDebug("LocationChecker", "showing Permission overlay");
        if (context != null && !context.isDestroyed()) {
            // show is posted to the activity's main looper, so this method may be called off the
            // main thread. A null or destroyed activity only logs, and nothing is shown.
            new Handler(context.getMainLooper()).post(this::show);
        } else {
            RemoteLogHub.getInstance().logDebug(TAG, "Context not available to show dialog!");
        }
    }
}
