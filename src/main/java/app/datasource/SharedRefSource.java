/*
 * Looks up shared-reference details for the ids in a ContentIdList and emits one ContentData per
 * returned shared reference, in response order. Failures are logged remotely and still passed on
 * to the subscriber. Subscription work runs on the IO scheduler.
 */
package app.datasource;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.rest.data.sharedref.SharedRef;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;

import app.analytics.RemoteLogHub;
import app.content.util.ContentUtils;

import rx.schedulers.Schedulers;

/**
 * Fetches a list of {@link ContentData} representing shared references.
 */

public class SharedRefSource extends ContentDataSource {

    public SharedRefSource() {
        super(Type.SHARED_REF_DETAILS, ContentIdList.class);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Observable fetch(Object requestData) {
        // Any request object that is not a ContentIdList throws ClassCastException here, before
        // the stream is built.
        final ContentIdList request = (ContentIdList) requestData;
        // subscribeOn at the end moves subscription onto Schedulers.io(); results are not moved
        // back, so subscribers receive them on that thread unless they add observeOn.
        return ContentUtils
                .fetchSharedRefDetails(request.getIds())
                .flatMap(new Func1<SharedRefDetailsResponse, Observable<SharedRef>>() {
                    @Override
                    public Observable<SharedRef> call(SharedRefDetailsResponse response) {
                        // Ids with no matching shared reference simply produce fewer items;
                        // nothing compares the count with the request.
                        return Observable.from(response.shared_refs);
                    }
                })
                .map(new Func1<SharedRef, ContentData>() {
                    @Override
                    public ContentData call(SharedRef sharedRef) {
                        return ContentUtils.sharedRefToContentData(sharedRef);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // doOnError only observes: the error still reaches the subscriber after
                        // logging, and a null error logs an empty message.
                        RemoteLogHub.getInstance().log("q3", EventConstants.LogLevel.ERROR,
                                "Error encountered while fetching sharedRef data: %s",
                                new Object[]{error != null ? error.getMessage() : ""});
                    }
                })
                .subscribeOn(Schedulers.io());
    }
}
