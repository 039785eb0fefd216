/*
 * Discards the head of the warden's pendingShows queue, which is the entry ShowEulaTask peeks at;
 * an empty queue is left unchanged.
 */
package app.landing;

import com.symerex.client.connect.mobile.MessageWarden;

import app.statemachine.Action;

public class RemoveMessageTask extends Action
{

    public final MessageWarden warden;

    public RemoveMessageTask(final MessageWarden warden) 
    {
        this.warden = warden;
    }

    @Override
    public void run()
    {
        if (!warden.pendingShows.isEmpty())
        {
            warden.pendingShows.remove();
        }
    }
}
