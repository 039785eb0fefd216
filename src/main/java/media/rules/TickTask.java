/*
 * On each timer tick, passes the current time in milliseconds to the scheduler so that due tasks
 * run.
 */
package media.rules;

import java.util.Date;
import java.util.TimerTask;

public class TickTask extends TimerTask {
    public final TaskScheduler scheduler;
    public TickTask(TaskScheduler scheduler)
    {
        super();
        this.scheduler = scheduler;
    }


    @Override
    public void run()
    {
        long now = new Date().getTime();
        this.scheduler.runDueTasks(now);
    }
}
