package app.landing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tiny {@link android.content.BroadcastReceiver} implementation that asks the
 * activity to refresh when a broadcast is received.
 */
public class ActivityReceiver extends BroadcastReceiver {
    /**
     * Keeps a strong reference to the activity.
     */
    public final BaseActivity activity;

    public ActivityReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Refreshes on every broadcast, whatever the intent contains.
        activity.onRefresh();
    }
}
