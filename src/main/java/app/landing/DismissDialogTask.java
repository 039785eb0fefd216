/*
 * Dismisses the warden's overlay dialog only when a controller exists, is flagged shown, and holds
 * a dialog that is currently showing; otherwise it does nothing.
 */
package app.landing;

import com.symerex.client.connect.mobile.MessageWarden;

import app.statemachine.Action;

public class DismissDialogTask extends Action
{

    public final MessageWarden warden;

    public DismissDialogTask(MessageWarden warden) 
    {
        this.warden = warden;
    }

    @Override
    public void run()
    {
        if (warden.overlayController != null && warden.overlayController.shown
                && warden.overlayController.dialog != null
                && warden.overlayController.dialog.isShowing())
        {
            warden.overlayController.dialog.dismiss();
        }
    }
}
