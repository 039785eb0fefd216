/*
 * Connects a Loadable to a DataView. The load runs on the io scheduler and results arrive on the
 * Android main thread. Only one load is tracked at a time: refresh first cancels any pending one.
 * On success the view is cleared and shown the data; on error it gets the throwable. The view
 * field must be assigned before refresh runs, because refresh and both callbacks use it directly.
 */
package app.tiles;

import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;
import app.aggregator.tiles.Loadable;
import app.util.TextBuilders;

public class DataPresenter<T> {

    public Subscription subscription;
    public Loadable<T> loader;
    public DataView<T> view;

    public DataPresenter(Loadable<T> loader) {
        this.loader = loader;
    }

    /**
     * Setting silently to true keeps the current content on screen, with no clear and no loading
     * indicator until the result arrives.
     */
    public final void refresh(boolean silently) {
        cancelLoad();

        if (!silently) {
            view.clear();
            view.showLoading();
        }

        subscription = loader.load()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<T>() {
            @Override
            public void onSuccess(T value) {
                view.hideLoading();
                view.clear();
                view.showData(value);
                view.showContent();

                // Nulling the field first means a later cancelLoad does not touch a finished
                // subscription.
                subscription = null;
                unsubscribe();
            }

            @Override
            public void onError(Throwable error) {
                // The log entry goes out under the tag "f" with the throwable text appended.
                RemoteLogHub.getInstance().log("f", EventConstants.LogLevel.ERROR, TextBuilders.concatThrowable("Error while loading data. ", error));
                view.hideLoading();
                view.showContent();
                view.showError(error);

                subscription = null;
                unsubscribe();
            }
        });
    }

    public final void cancelLoad() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
