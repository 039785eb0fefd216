/*
 * Rx action that re-runs requestThumbnails on its NetworkThumbnailSeek when a retry timer
 * completes.
 */
package app.seek;

import rx.functions.Action0;

public class RetryAction implements Action0 {
    public final NetworkThumbnailSeek owner;

    public RetryAction(NetworkThumbnailSeek owner) {
        this.owner = owner;
    }

    @Override
    public void call() {
        this.owner.requestThumbnails();
    }
}
