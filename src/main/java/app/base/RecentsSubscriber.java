/*
 * Handles the result of one saveRecents call. Success and error alike log, unsubscribe, lower
 * RecentsManager's pending count and try to release a waiter, so a failed save counts as finished
 * just like a successful one.
 */
package app.base;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;

import rx.SingleSubscriber;

public final class RecentsSubscriber extends SingleSubscriber<Boolean> {

    @Override
    public final void onSuccess(Boolean value) {
        RemoteLogHub.getInstance().logDebug(RecentsManager.TAG, "Recents API call - Success");
        unsubscribe();
        RecentsManager.pendingRecentsCount--;
        RecentsManager.releaseRecentsWaiter();
    }

    @Override
    public final void onError(Throwable e) {
        RemoteLogHub.getInstance().log(RecentsManager.TAG, EventConstants.LogLevel.ERROR, "Error while using recents API: " + e.getMessage(), new Object[0]);
        unsubscribe();
        RecentsManager.pendingRecentsCount--;
        RecentsManager.releaseRecentsWaiter();
    }
}
