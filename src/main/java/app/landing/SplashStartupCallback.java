/*
 * Runs as the completion action of the splash startup sequence: it logs the completion, refreshes
 * the given Refreshable, then tells the splash fragment to unsubscribe, so the refresh happens
 * before the subscription is released.
 */
package app.landing;

import app.analytics.RemoteLogHub;
import app.base.Refreshable;

import rx.functions.Action0;

import com.symerex.client.connect.core.log.event.EventConstants;

public class SplashStartupCallback implements Action0 {

    public final SplashFragment activity;

    public final Refreshable startupHelper;

    public SplashStartupCallback(SplashFragment activity, Refreshable startupHelper) {
        super();
        this.activity = activity;
        this.startupHelper = startupHelper;
    }

    @Override
    public void call() {

        RemoteLogHub.getInstance().log(SplashFragment.TAG, EventConstants.LogLevel.DEBUG,
                "Splash Fragment - " + "Startup Sequence Completed " + " this: " + this, new Object[0]);
        startupHelper.refresh();
        activity.unsubscribe();
    }
}
