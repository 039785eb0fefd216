/*
 * Builds and shows the EULA overlay dialog when the state machine holds an activity and the head
 * of the warden's pendingShows queue is 0. It stores a fresh DialogHolder as the warden's
 * overlayController and routes the accept, show, dismiss and cancel callbacks through wrapper
 * listeners. It then fills the message and link views and requests the "showToIdle" transition. It
 * must run on the main thread. The queue entry is left in place.
 */
package app.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.mobile.MessageWarden;
import com.quadro.tv.platform.R;

import app.base.BaseActivity;
import app.base.DialogResources;
import app.content.dictionary.Dictionary;
import app.image.ButtonClickListener;
import app.image.CancelListenerWrapper;
import app.image.DialogHolder;
import app.image.DismissListenerWrapper;
import app.image.ShowListenerWrapper;
import app.statemachine.Action;

public class ShowEulaTask extends Action
{

    public final MessageWarden warden;

    public ShowEulaTask(final MessageWarden warden) 
    {
        this.warden = warden;
    }

    @Override
    public void run()
    {

        final BaseActivity activity = machine.getData("activity", BaseActivity.class);

        // Checking for an empty queue first means peek() always has an entry to give the int
        // assignment below.
        if (activity == null || warden.pendingShows.isEmpty())
        {
            return;
        }

        int sequence = warden.pendingShows.peek();

        // Only a head value of 0 selects the EULA; any other value leaves the controller and the
        // machine untouched.
        if (!warden.pendingShows.isEmpty() && sequence == 0)
        {
            warden.overlayController = new DialogHolder();

            DialogInterface.OnCancelListener cancelListener = MessageWarden::onEulaDialogDismiss;
            DialogInterface.OnClickListener acceptListener =
                    (dialog, eventSource) -> MessageWarden.onEulaAccepted(activity, dialog, eventSource);
            DialogInterface.OnShowListener showListener = MessageWarden::trackEulaOverlayView;
            DialogInterface.OnDismissListener dismissListener = warden::onOverlayDismissed;

            DialogHolder controller = warden.overlayController;
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_eula, null);
            int themeRes = DialogResources.OverlayDialog;

            // A thread without a Looper, or one that is not the main thread, throws here after the
            // new holder has already replaced the warden's controller.
            if (Looper.myLooper() == null || Looper.getMainLooper() == null)
            {
                throw new IllegalThreadStateException("Looper is null");
            }
            if (!Looper.myLooper().equals(Looper.getMainLooper()))
            {
                throw new IllegalThreadStateException("Show method should be called from main thread");
            }

            if (!controller.shown)
            {
                controller.dialog = new Dialog(activity, themeRes);
                view.findViewById(R.id.acceptBtn)
                        .setOnClickListener(new ButtonClickListener(controller, acceptListener, R.id.acceptBtn, -1));
                controller.dialog.setOnShowListener(new ShowListenerWrapper(controller, showListener));
                controller.dialog.setOnDismissListener(new DismissListenerWrapper(controller, dismissListener));
                controller.dialog.setOnCancelListener(new CancelListenerWrapper(controller, cancelListener));
                controller.dialog.setContentView(view);
                // A destroyed activity cannot host the dialog, so show() is skipped and shown
                // stays false, but the transition below still runs.
                if (!activity.isDestroyed())
                {
                    controller.dialog.show();
                }
                else
                {
                    controller.shown = false;
                }
            }

            // These views belong to the layout already set as the dialog's content, so text and
            // listeners applied after show() still reach the visible dialog; {PRODUCT} in the EULA
            // text is replaced with the app name before HTML rendering.
            if (view != null)
            {
                ((TextView) view.findViewById(R.id.eula_message)).setText(
                        Html.fromHtml(
                                Dictionary.getInstance().getFormattedString(R.string.eula_overlay_text,
                                                ImmutableMap.of("{PRODUCT}", Dictionary.getInstance().getString(R.string.app_name))
                                )
                        )
                );
                ((TextView) view.findViewById(R.id.terms))
                        .setOnClickListener((linkView) -> MessageWarden.onEulaLinkClick(activity, linkView));
                ((TextView) view.findViewById(R.id.privacy))
                        .setOnClickListener((linkView) -> MessageWarden.onPrivacyPolicyClick(activity, linkView));
            }

            // Reached on both branches of the destroyed check, so the machine leaves the show
            // state even when no dialog appeared.
            warden.machine.transition("showToIdle");
        }
    }
}
