/*
 * Resets the main activity's pause bookkeeping (last pause time and paused flag) whenever any
 * other activity starts; LandingActivity.onCreate registers it with the application.
 */
package app.landing;

import android.app.Activity;

import com.symerex.client.connect.mobile.MainActivity;

import app.base.content.ActivityLifecycleAdapter;

public class ActivityStartListener extends ActivityLifecycleAdapter
{

    public final MainActivity activity;

    public ActivityStartListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onActivityStarted(Activity started)
    {
        if (started != activity)
        {
            activity.mLastPauseTime = 0;

            activity.mIsPaused = 0;
        }
    }
}
