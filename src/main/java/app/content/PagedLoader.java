package app.content;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;
import app.util.TextBuilders;

import rx.Completable;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * A loader that loads the next batch when the given position is at the start
 * or at two thirds of the batch size or further, unless a load is running.
 */
public abstract class PagedLoader {
    public Subscription subscription;
    public boolean loading;

    public abstract int getBatchSize();

    public abstract Completable createLoader();

    /**
     * loading blocks new loads until the loader completes. On error it stays true, so no later
     * call starts a load until cancel() is called.
     */
    public void maybeLoadNext(Integer position) {
        if (isNearEnd(position) && !loading) {
            loading = true;
            subscription = createLoader()
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> loading = false, e -> RemoteLogHub.getInstance()
                            .log("j0", EventConstants.LogLevel.ERROR,
                                    TextBuilders.concatThrowable("Failed to load next batch with error: ", e),
                                    new Object[0]));
        }
    }

    public boolean isNearEnd(Integer position) {
        // For example, with a batch size of 30, positions of 0 or less, or 20 and above, trigger a
        // load, because 30*2/3 rounds down to 20. A null position throws on unboxing.
        return position <= 0 || position >= getBatchSize() * 2 / 3;
    }

    /**
     * Resets loading only when a load was started, so the next call can begin a fresh one.
     */
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
            loading = false;
        }
    }

}
