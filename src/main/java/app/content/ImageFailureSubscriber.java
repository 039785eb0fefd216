/*
 * Reports a failed Fresco bitmap fetch to its consumer by delivering null.
 */
package app.content;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * A subscriber that delivers null to its consumer when the bitmap fetch fails.
 */
public final class ImageFailureSubscriber extends BaseBitmapDataSubscriber {

    /**
     * May be null, in which case failures are ignored. Otherwise it must be a
     * SubscriberBitmapConsumer.
     */
    public final BitmapConsumer listener;

    public ImageFailureSubscriber(BitmapConsumer consumer) {
        super();
        listener = consumer;
    }

    @Override
    protected void onNewResultImpl(Bitmap bitmap) {

    }

    @Override
    public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        // The cast throws ClassCastException for any other BitmapConsumer implementation.
        if (listener != null) {
            ((SubscriberBitmapConsumer) listener).deliverBitmap(null);
        }
    }
}
