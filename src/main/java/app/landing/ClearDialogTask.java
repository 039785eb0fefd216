/*
 * Drops the warden's overlay controller and clears the state machine's "activity" entry, the same
 * entry ShowEulaTask reads before it builds a dialog.
 */
package app.landing;

import com.symerex.client.connect.mobile.MessageWarden;

import app.statemachine.Action;

public class ClearDialogTask extends Action
{

    public final MessageWarden warden;

    public ClearDialogTask(MessageWarden warden) 
    {
        this.warden = warden;
    }

    @Override
    public void run()
    {
        warden.overlayController = null;
        if (machine != null)
        {
            machine.setData("activity", null);
        }
    }
}
