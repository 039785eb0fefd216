package app.localnow;

import rx.SingleSubscriber;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.mobile.localnow.LocalNowPlaybackActivity;

import app.analytics.RemoteLogHub;
import app.base.BaseActivity;

/**
 * <p>
 * Subscriber of the location check flow. Once the flow ends it starts the LocalNow playback,
 * switching to the national stream when the check failed.
 * </p>
 */
public class LocationCheckSubscriber extends SingleSubscriber {

    public final LocalNowPlaybackActivity activity;

    public LocationCheckSubscriber(LocalNowPlaybackActivity activity) {
        this.activity = activity;
    }

    /**
     * The flag is set before startPlayback, so playback starts on the national stream.
     */
    @Override
    public void onError(Throwable e) {
        RemoteLogHub.getInstance().log(BaseActivity.TAG, EventConstants.LogLevel.WARN, "Location check failed while initiating LocalNow playback! Switching to national[LocalNow] stream.");
        activity.useNationalStream = true;
        LocalNowPlaybackActivity.startPlayback(activity);
        unsubscribe();
    }

    /**
     * Success leaves useNationalStream as it was. Both paths start playback, so the location check
     * never blocks it.
     */
    @Override
    public void onSuccess(Object value) {
        Boolean nationalStream = (Boolean) value;

        RemoteLogHub.getInstance().logDebug(BaseActivity.TAG, "Location check Success. Initiating LocalNow playback.");
        LocalNowPlaybackActivity.startPlayback(activity);
        unsubscribe();
    }

}
