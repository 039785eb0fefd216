/*
 * Dismisses the warden's overlay dialog under the same three conditions as DismissDialogTask; the
 * controller itself is kept, so overlayController stays set after the dismissal.
 */
package app.landing;

import com.symerex.client.connect.mobile.MessageWarden;

import app.statemachine.Action;

public class DismissPendingDialogTask extends Action
{

    public final MessageWarden warden;

    public DismissPendingDialogTask(MessageWarden warden) 
    {
        this.warden = warden;
    }

    @Override
    public void run()
    {
        if (warden.overlayController != null)
        {
            if (warden.overlayController.shown
                    && (warden.overlayController.dialog != null && warden.overlayController.dialog.isShowing()))
            {
                warden.overlayController.dialog.dismiss();
            }
        }
    }
}
