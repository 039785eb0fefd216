/*
 * Completable subscriber for a page load. Completion and subscription events are ignored. An error
 * is logged at ERROR level and then passed to the listener of the given MovieLoader.
 */
package app.ui.details.info;

import rx.Subscription;
import rx.CompletableSubscriber;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;

/**
 * Logs page load failures and passes them on to the loader's listener
 */
public class PageLoadSubscriber implements CompletableSubscriber {

    public final MovieLoader loader;

    public PageLoadSubscriber(MovieLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable cause) {
        RemoteLogHub.getInstance().log("j", EventConstants.LogLevel.ERROR, "Failed to Load Page with exception:" + cause, new Object[0]);
        // The listener is read when the error arrives, so it must be set by then.
        loader.listener.onError(cause);
    }

    @Override
    public void onSubscribe(Subscription s) {

    }
}
