package media.rules;

import core.Callback;
import core.Logger2;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

/**
 * Provides a simple scheduling service typically used to defer the triggering of an action to some future time.
 */
public class TaskScheduler {
    public Logger2 logger;
    public String tag;

    /// Contains a list of scheduled tasks
    public ArrayList<ScheduledTask> tasks;

    /// Handle to the timer used to tick thru the scheduled tasks
    public Timer timer;

    public Object lock;


    /**
     * The logger is assigned before the null test, but the Error is still thrown.
     */
    public TaskScheduler(Logger2 logger) {
        this.logger = logger;

        if (this.logger == null) {
            throw new Error("Reference to the logger cannot be NULL.");
        }
        this.tag = TaskScheduler.class.getSimpleName();

        this.tasks = new ArrayList<>();
        this.lock = new Object();
    }

    /**
     * delay is in milliseconds, and the returned ScheduledTask is the handle for cancelTask2. With
     * a delay of 1000 at time T the task is due at T+999, and it runs on the first 250 ms tick at
     * or after that.
     */
    public Object scheduleTask2(Callback callback, long delay) {

        this.logger.trace(this.tag, "#scheduleTask()");

        // The task becomes due one millisecond before the requested delay has passed
        long dueTime = (long)(new Date().getTime() + delay) - 1;

        ScheduledTask scheduledTask = new ScheduledTask(callback, dueTime);

        synchronized (this.lock) {
            // Queue up the scheduled event
            this.tasks.add(scheduledTask);

            // The timer starts only when the list goes from empty to one entry. Every path that
            // empties the list stops the timer, so at most one timer runs.
            if (this.tasks.size() == 1) {
                //
                // First event added when no timer was running. Start up the timer.
                //
                this.logger.trace(this.tag, "#startTimer()");
                this.timer = new Timer();
                // The first tick comes after 250 ms and then every 250 ms, which limits timing
                // precision to about 250 ms.
                this.timer.schedule(new TickTask(this), 250, 250);
            }
        }
        return scheduledTask;
    }
    public void cancelTask2(Object scheduledTask) {

        this.logger.trace(this.tag, "#cancelTask()");
        synchronized (this.lock) {
            // Removes by identity. An unknown or already-run task removes nothing, but an empty
            // list still stops the timer.
            this.tasks.remove(scheduledTask);
            if (this.tasks.size() == 0) {
                this.stopTimer2();
            }
        }

    }

    /// Force the scheduler to trash any pending tasks and stop its timer.
    public void reset()
    {
        synchronized (this.lock)
        {
            this.stopTimer2();
            // Replaces the list, so pending tasks never run.
            this.tasks = new ArrayList<>();
        }
    }




    /// The heartbeat of the scheduler.
    public void runDueTasks(long now)
    {
        ArrayList<ScheduledTask> dueTasks = new ArrayList<>();

        // Due tasks are gathered under the lock and run after it is released, so slow callbacks do
        // not hold up scheduleTask2 or cancelTask2 on other threads.
        synchronized (this.lock) {
            // Step thru the scheduled tasks...
            // we do this using an index in order to allow us to remove any scheduled tasks that have expired
            for(int idx = 0; idx < this.tasks.size();) {
                // Retrieve the scheduled task
                ScheduledTask scheduledTask = this.tasks.get(idx);

                // After a removal the index is not advanced, because the next entry shifts into
                // this slot.
                if (now >= scheduledTask.dueTime ) {
                    // The scheduled task is due so queue it up to be invoked ...
                    dueTasks.add(scheduledTask);
                    // ...and remove the scheduled task from the queue
                    this.tasks.remove(idx);

                    // final outcome is that we have to keep the current index
                }
                else
                {
                    // We skip to the next entry...
                    idx++;
                }

            }

            // A cancelled Timer cannot be restarted, so the next scheduleTask2 creates a fresh
            // one.
            if (this.tasks.size() == 0) {
                // There are no more pending scheduled tasks so kill the timer
                this.stopTimer2();
            }
        }

        for(ScheduledTask scheduledTask: dueTasks)
        {
            // Invoke the callback for the scheduled task
            scheduledTask.callback.call(null);
        }
    }

    /**
     * Does nothing when no timer is running, so repeated calls are harmless.
     */
    public final void stopTimer2() {
        if (this.timer != null) {
            this.logger.trace(this.tag, "#stopTimer()");
            this.timer.cancel();
            this.timer = null;
        }
    }

    // Reference to a scheduled task created by a call to scheduleTask2
    public class ScheduledTask
    {
        /**
         * Milliseconds since the epoch, compared against Date.getTime.
         */
        public long dueTime;
        public Callback callback;

        public ScheduledTask(Callback callback, long dueTime) {
            this.callback = callback;
            this.dueTime = dueTime;
        }
    }



};
