/*
 * Keeps an activity's screen on while at least one holder needs it, using a per-activity reference
 * count. The first acquire for an activity adds FLAG_KEEP_SCREEN_ON on its UI thread; later
 * acquires only count up, and the release that brings the count to zero clears the flag and drops
 * the record. Both methods synchronize on the manager, so the list is never changed by two callers
 * at once.
 */
package app.track.model;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

import app.player.AppSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ScreenLockManager {

    public static class ActivityRef{

        /**
         * Weak, so a record does not keep a destroyed activity in memory; once cleared, the
         * reference never matches an activity again.
         */
        public WeakReference<Activity> activity;
        public int count;

        public ActivityRef(Activity activity){
            this.activity = new WeakReference<Activity>(activity);
            count = 1;
        }
    }

    public List<ActivityRef> activityRefs = null;

    public static ScreenLockManager instance = null;

    public ScreenLockManager(){
        activityRefs = new ArrayList<ActivityRef>();
    }

    public synchronized void acquire(final Activity activity){
        boolean found = false;
        for (ActivityRef activityRef : activityRefs ) {
            if(activity == activityRef.activity.get()){
                log("Refrence incremented for " + activity);
                found = true;
                activityRef.count++;
                break;
            }
        }

        if(!found){
            log("Refrence Added for " + activity);
            activityRefs.add(new ActivityRef(activity));
            // Window flags are changed on the UI thread, while acquire itself may run on any
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                }
            });
        }
    }

    public synchronized void release(final Activity activity){
        for ( ActivityRef activityRef : activityRefs ) {
            if(activity == activityRef.activity.get()){
                activityRef.count--;

                if(activityRef.count == 0){
                    log("Refrence removed for " + activity);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });
                    // Removing inside the for-each is allowed only because the loop breaks right
                    // after.
                    activityRefs.remove(activityRef);
                    break;

                }
                log("Refrence decremented for " + activity);
            }
        }
    }

    public static void log(String st){
        if(AppSettings.logLevel <= 1){
            Log.d("[ScreenLock]", "[ScreenLock]" + st);
        }
    }
}
