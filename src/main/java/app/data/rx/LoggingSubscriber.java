package app.data.rx;

import rx.Subscriber;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;
import app.util.TextBuilders;

/**
 * Subscriber that ignores all events except errors, which it logs.
 * @param <T> data type
 */
public class LoggingSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Errors are only logged at debug level with tag "d" and never rethrown, so a failing
        // stream ends quietly.
        RemoteLogHub.getInstance().log(
                "d", EventConstants.LogLevel.DEBUG,
                TextBuilders.concatThrowable("onError() with throwable: ", e), new Object[0]);
    }

    @Override
    public void onNext(T t) {

    }
}
