package app.base.content;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * {@link Application.ActivityLifecycleCallbacks} whose callbacks all do nothing, so a subclass
 * overrides only the lifecycle events it cares about.
 */
public abstract class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // not observed by default
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // not observed by default
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // not observed by default
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // not observed by default
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // not observed by default
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // not observed by default
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // not observed by default
    }
}
