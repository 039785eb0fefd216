package app.ui.fps;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app comes to the foreground and when it goes to the background. A pause
 * counts as going to the background only when no activity resumes within {@link #CHECK_DELAY_MS},
 * so moving between activities reports nothing.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public static final long CHECK_DELAY_MS = 600;

    /** The one tracker registered with the application; FpsMonitor creates it. */
    public static ForegroundTracker instance;

    public interface Listener {
        void onAppForeground();

        void onAppBackground();
    }

    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean foreground = false;

    private boolean paused = true;

    private Runnable check;

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;
        if (check != null) {
            handler.removeCallbacks(check);
        }
        if (wasBackground) {
            for (Listener listener : listeners) {
                listener.onAppForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (check != null) {
            handler.removeCallbacks(check);
        }
        check = new Runnable() {
            @Override
            public void run() {
                if (foreground && paused) {
                    foreground = false;
                    for (Listener listener : listeners) {
                        listener.onAppBackground();
                    }
                }
            }
        };
        handler.postDelayed(check, CHECK_DELAY_MS);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
