/*
 * Receives the result of the experience-ID session fetch and hands it to the LocalNow playback
 * activity. On success the response is stored on the activity and its onSessionResponse callback
 * runs, unless the activity's playbackCancelled flag is already set. On failure the error is
 * logged remotely and the activity shows a server error dialog. Both callbacks drop the
 * subscription after handling, except the cancelled path, which only logs a debug line.
 */
package app.localnow;

import rx.SingleSubscriber;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.mobile.localnow.LocalNowPlaybackActivity;
import com.quadro.tv.platform.R;

import app.analytics.RemoteLogHub;
import app.base.BaseActivity;
import app.localnow.session.model.StartSessionResponse;
import app.util.TextBuilders;

/**
 * <p>
 * Receives the session response fetched from the LocalNow server using the experience ID and
 * starts the playback with it.
 * </p>
 */
public class ExperienceUrlSubscriber extends SingleSubscriber {
    public final LocalNowPlaybackActivity activity;

    public ExperienceUrlSubscriber(LocalNowPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable error) {
        // The throwable's message is appended to a fixed prefix before it is sent at ERROR level.
        RemoteLogHub.getInstance().log(BaseActivity.TAG, EventConstants.LogLevel.ERROR, TextBuilders.appendThrowableMessage(error, TextBuilders.newBuilderOf("Error fetching Experience URL using Experience ID!")));
        LocalNowPlaybackActivity.showErrorDialog(activity, R.string.server_error_title, R.string.generic_server_error);
        unsubscribe();
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast unchecked, so anything other than a StartSessionResponse fails here
        // with a ClassCastException.
        StartSessionResponse startSessionResponse = (StartSessionResponse) result;

        if (activity.playbackCancelled) {
            RemoteLogHub.getInstance().logDebug(BaseActivity.TAG, "Subscription is already unsubscribed()- return from starting playback");
        } else {
            // The response is stored before onSessionResponse is called, so it is already on the
            // activity when that callback runs.
            activity.sessionResponse = startSessionResponse;
            activity.onSessionResponse();
            unsubscribe();
        }
    }
}
