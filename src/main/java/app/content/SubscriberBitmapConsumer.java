package app.content;

import android.graphics.Bitmap;

import rx.SingleSubscriber;

/**
 * A bitmap consumer that passes the bitmap on to a {@link SingleSubscriber}
 * unless it has unsubscribed.
 */
public class SubscriberBitmapConsumer implements BitmapConsumer {

    public final SingleSubscriber subscriber;

    /**
     * The fetcher argument is not stored.
     */
    public SubscriberBitmapConsumer(ThumbnailFetcher fetcher, SingleSubscriber subscriber){
        super();
        this.subscriber = subscriber;
    }

    public void deliverBitmap(Bitmap bitmap) {
        // Delivery is skipped after unsubscription, so a late result never reaches a subscriber
        // that has gone.
        if (!subscriber.isUnsubscribed()) {
            subscriber.onSuccess(bitmap);
        }
    }
}
