package app.seek;

import c0.e0.a;

/**
 * Runs requestThumbnails again on the owning seek when it is invoked.
 */
public class RetryAction implements a {
    public final NetworkThumbnailSeek owner;

    public RetryAction(NetworkThumbnailSeek owner) {
        this.owner = owner;
    }

    @Override
    public void call() {
        this.owner.requestThumbnails();
    }
}
