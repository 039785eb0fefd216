/*
 * Tracks whether the app is visible to the user and reports each change through the event
 * manager's visibility status property at index 2. Activity lifecycle callbacks, the
 * self-rescheduling ActivityChecker and the screen broadcast receiver all lead into
 * checkAppForeground or applyForegroundState. Those two share the static flags inForeground,
 * previousForeground, screenSaverActive and sleepModeActive. While the screen saver or sleep flag
 * is set the app counts as not in foreground, whatever its process importance.
 * applyForegroundState also sets checkDelayMs, the interval the checker waits before its next run,
 * and the activity callbacks drive the auth manager's first-time setup.
 */
package com.amazon.alexa.vsk.clientlib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.log.Logger;
import app.util.TextBuilders;

import java.util.List;

/**
 * Manage App lifecycle events (eg: show, leave, screen saver)
 */
public final class AlexaClientLifecycleManager implements Application.ActivityLifecycleCallbacks {

    public static final String logTag = AlexaClientLifecycleManager.class.getSimpleName();
    /**
     * Last visibility value handled by applyForegroundState; a report is attempted only when
     * inForeground differs from it.
     */
    public static boolean previousForeground = false;
    public static boolean inForeground = false;
    /**
     * Delay in ms before the checker's next run; reset to 1000 on each change and raised by 500
     * per unchanged check, capped at 10000.
     */
    public static long checkDelayMs = 1000;
    public static final ActivityChecker activityChecker = new ActivityChecker();
    /**
     * Simple class name of the most recently resumed activity; cleared when an activity with that
     * name is destroyed.
     */
    public static String mainActivityName = null;
    public static final LifecycleBroadcastReceiver screenReceiver = new LifecycleBroadcastReceiver();
    /**
     * Set by the receiver on screen saver start, cleared on screen saver stop or any screen on/off
     * event; the sleep flag below is set only by screen off.
     */
    public static boolean screenSaverActive = false;
    public static boolean sleepModeActive = false;

    /**
     * Check App is on foreground or not
     * @param c context used to query the running app processes
     */
    public static synchronized void checkAppForeground(Context c)  {
        // Either screen flag forces not-in-foreground without querying the system.
        if (screenSaverActive || sleepModeActive) {
            inForeground = false;
        } else {
            ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            // A null process list is treated as not in foreground.
            List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();

            boolean isFore = false;
            if (l != null) {
                for (ActivityManager.RunningAppProcessInfo info : l) {
                    // A process counts only at IMPORTANCE_FOREGROUND and only if its package list
                    // holds this app's package; the break leaves just the package loop, and the
                    // outer loop keeps scanning.
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : info.pkgList) {
                            if (activeProcess.equals(c.getPackageName())) {
                                isFore = true;
                                break;
                            }
                        }
                    }
                }
            }
            inForeground = isFore;
        }
        // Called even when the result is unchanged, because applyForegroundState also adjusts the
        // poll delay.
        applyForegroundState();
    }

    public static void applyForegroundState() {
        // Comparing with previousForeground means repeated checks that return the same value post
        // nothing.
        if (inForeground != previousForeground) {
            /**
             * Update the visibility property and report it
             */
            if (AlexaClientEventManager.statusProperties.get(2).setValue(inForeground)) {
                AlexaClientEventManager.defaultPropertyIndex = 2;
                if (AlexaClientEventManager.discoveryPosted.get()) {
                    AlexaClientEventManager.postStatusChanged(AlexaClientEventManager.statusProperties.get(2));
                } else {
                    AlexaClientEventManager.postDiscoveryEvent();
                }
            }
            // previousForeground is updated even if setValue returned false, so the same value is
            // not tried again.
            previousForeground = inForeground;
            checkDelayMs = 1000;
        } else {
            // Unchanged checks back off 1000, 1500, 2000 ms and so on; after 18 unchanged checks
            // the delay reaches 10000 and stays there.
            checkDelayMs = Math.min(10000, checkDelayMs + 500);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.d(logTag, TextBuilders.newBuilderOf("Activity created:")
                .append(activity.getClass().getSimpleName()).toString());

        /**
         * For the very first activity, do pre-setup here.
         */
        AlexaClientAuthManager authManager =  (AlexaClientAuthManager)AlexaClientManager.getInstance().authManager;
        // While the auth manager's state is 0, creates its request context and moves it to state
        // 1, so later creations skip this as long as the state stays 1.
        if(authManager.state == 0) {
            Logger.d("AlexaClientAuthManager", "onCreate");
            authManager.createRequestContext();
            authManager.state = 1;
        }

        checkAppForeground(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.d(logTag, TextBuilders.newBuilderOf("Activity destroyed:")
                .append(activity.getClass().getSimpleName()).toString());

        // Clears the name only when the destroyed activity's simple name matches it; an empty name
        // skips the comparison.
        if(!TextUtils.isEmpty(mainActivityName) && activity.getClass().getSimpleName().equals(mainActivityName)){
            Logger.d(logTag, TextBuilders.newBuilderOf("Main activity is about to destroyed:").append(mainActivityName).toString());
            mainActivityName = null;
        }
        checkAppForeground(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.d(logTag, TextBuilders.newBuilderOf("Activity paused:")
                .append(activity.getClass().getSimpleName()).toString());
        checkAppForeground(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.d(logTag, TextBuilders.newBuilderOf("Activity resumed:")
                .append(activity.getClass().getSimpleName()).toString());

        // Every resumed activity overwrites the main activity name, whatever its class.
        mainActivityName = activity.getClass().getSimpleName();
        Logger.d(logTag, TextBuilders.newBuilderOf("###Main activity is detected:"
                ).append(activity.getClass().getSimpleName()).toString());

        /**
         * Do authorization here if it has not been set up yet.
         */
        AlexaClientAuthManager authManager =  (AlexaClientAuthManager)AlexaClientManager.getInstance().authManager;
        // Hands the activity to the auth manager only while its state is still 0.
        if(authManager.state == 0) {
            authManager.handleActivityStart(activity);
        }

        checkAppForeground(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.d(logTag, TextBuilders.newBuilderOf("Activity saveInstanceState:")
                .append(activity.getClass().getSimpleName()).toString());
        checkAppForeground(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.d(logTag, TextBuilders.newBuilderOf("Activity started:")
                .append(activity.getClass().getSimpleName()).toString());

        AlexaClientAuthManager authManager =  (AlexaClientAuthManager)AlexaClientManager.getInstance().authManager;
        // Unlike onActivityResumed, this call is made on every start with no state check.
        authManager.handleActivityStart(activity);

        checkAppForeground(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.d(logTag, TextBuilders.newBuilderOf("Activity stopped:")
                .append(activity.getClass().getSimpleName()).toString());
        checkAppForeground(activity);
    }

    /**
     * Re-checks periodically whether the app is on foreground, rescheduling itself after checkDelayMs.
     */
    public static class ActivityChecker implements Runnable {
        @Override
        public void run() {
            // Skips the check while a screen flag is set but always reposts itself, so once
            // started the polling keeps running.
            if (!screenSaverActive && !sleepModeActive) {
                checkAppForeground(AlexaClientManager.getInstance().context);
            }
            // Reposts the shared activityChecker with the delay that the last applyForegroundState
            // left.
            AlexaClientEventManager.handler.postDelayed(activityChecker, checkDelayMs);
        }
    }

    public static class LifecycleBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equalsIgnoreCase(Intent.ACTION_DREAMING_STARTED)){ /** Screen saver started **/
                Logger.d(logTag, "SCREEN SAVER STARTED");
                screenSaverActive = true;
                sleepModeActive = false;
                // Sets not-in-foreground directly rather than through checkAppForeground, and only
                // if it is currently true.
                if (inForeground) {
                    inForeground = false;
                    applyForegroundState();
                }
            } else if (action.equalsIgnoreCase(Intent.ACTION_DREAMING_STOPPED)) {/** Screen Saver is stopped **/
                Logger.d(logTag, "SCREEN SAVER STOPPED");
                screenSaverActive = false;
                sleepModeActive = false;
                // No recheck happens here; ScreenSaverOffRunner runs after 3000 ms.
                ScreenSaverOffRunner runner = new ScreenSaverOffRunner();
                AlexaClientEventManager.handler.postDelayed(runner, 3000);
            } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {    /** Sleep mode start (No Backlight) **/
                Logger.d(logTag, "SLEEP MODE ON");
                sleepModeActive = true;
                screenSaverActive = false;
                if (inForeground) {
                    inForeground = false;
                    applyForegroundState();

                }
            } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) { /** Sleep Mode Off and check App on foreground or not **/
                Logger.d(logTag, "SLEEP MODE OFF");
                sleepModeActive = false;
                screenSaverActive = false;
                // Both flags are cleared first, so this check queries the running processes.
                checkAppForeground(context);
            }
        }
    }

    public static class ScreenSaverOffRunner implements Runnable {
        @Override
        public void run() {
            // Acts only if a screen-off event set sleep mode during the 3000 ms wait; the check
            // then reports not in foreground. Otherwise the next ActivityChecker run picks up the
            // state.
            if (sleepModeActive) {
                Logger.d(logTag, ": SLEEP MODE ... ignores SCREEN SAVER OFF event");
                checkAppForeground(AlexaClientManager.getInstance().context);
            }
        }
    }
}
