/*
 * Keeps named repeating tasks on one java.util.Timer thread and lets them be switched on or
 * cancelled by name. A ScheduledTask registers and schedules itself from its constructor,
 * replacing any earlier task with the same name, and starts inactive. activate enables a task,
 * cancelTask stops it and drops it from the map, and on each tick an active task asks
 * shouldContinue and turns itself off when that returns false.
 */
package app.errorlog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Scheduler extends Timer {

    /**
     * Tasks by name; a new task cancels the old one of that name first, so there is one per name.
     */
    public Map<String, ScheduledTask> tasks = null;
    public AppLogger logger = null;

    public Scheduler(AppLogger logger) {
        this.logger = logger;
        this.tasks = new HashMap<>();
    }

    /**
     * Returns false only when no task has that name; activating a task that is already active
     * still returns true.
     */
    public boolean activate(String taskName) {

        ScheduledTask task = this.tasks.get(taskName);

        if (task != null) {
            if (!task.active) {
                task.active = true;
            }
        } else {
            //activate failed
            return false;
        }
        //activate succeeded
        return true;
    }

    public boolean cancelTask(String taskName) {

        ScheduledTask task = this.tasks.get(taskName);

        if (task != null) {

            // Taking the task's lock lets a run already inside its check finish first, and
            // TimerTask.cancel stops all later runs.
            synchronized (task.lock) {
                task.active = false;
                task.cancel();
            }

            this.tasks.remove(taskName);

            // purge drops cancelled tasks from the timer's queue.
            super.purge();

        } else {
            return false;
        }
        return true;
    }

    public abstract class ScheduledTask extends TimerTask {

        public boolean active = false;
        public Object lock = null;

        public ScheduledTask(String name, long delay, long period) {

            this.active = false;
            this.lock = new Object();

            try {

                // An invalid name or a negative delay or period leaves the task unregistered and
                // unscheduled, so it never runs.
                if (name == null || name.isEmpty()) {
                    logger.log('E', "Cannot add task. Invalid name");
                    return;
                }

                if ((delay < 0) || (period < 0)) {
                    logger.log('E', "Cannot add task (%s). Period/Delay invalid. Period = %d Delay = %d", name, period, delay);
                } else {
                    cancelTask(name);
                    tasks.put(name, this);
                    // Timer.schedule with a period is fixed-delay: each run is planned period
                    // milliseconds after the previous one actually ran, so delays add up.
                    schedule(this, delay, period);
                }

            } catch (Exception e) {
                LogWriter writer = logger.writer;
                if (writer != null) {
                    writer.log(e, 'E', "Exception while initializing scheduler name(%s)", new Object[]{name});
                }
            }
        }

        @Override
        public void run() {

            // Inactive ticks return at once; when shouldContinue reports false the task only
            // deactivates and stays scheduled, so activate can turn it on again.
            synchronized (this.lock) {
                if (!this.active) {
                    return;
                }

                if (!shouldContinue()) {
                    this.active = false;
                    return;
                }

            }
        }

        /**
         * Checked on each active tick while the task's lock is held.
         */
        public abstract boolean shouldContinue();
    }
}
