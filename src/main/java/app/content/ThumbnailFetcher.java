/*
 * Adapts a Fresco decoded-image fetch into an rx Single. Each subscription builds a thumbnail URL
 * from the content id, size and format, starts the fetch, and routes its result through a
 * SubscriberBitmapConsumer to the subscriber. An empty content id emits null at once without a
 * request, and a failed fetch emits null through ImageFailureSubscriber.
 */
package app.content;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.symerex.client.connect.core.AppManager;

import app.track.model.StringUtils;

import java.net.URL;

import rx.Single;
import rx.SingleSubscriber;

/**
 * Fetches a thumbnail bitmap for a content id asynchronously and delivers it
 * to the subscriber of a {@link Single}.
 * Delivers null if the content id is empty or the fetch fails.
 */
public final class ThumbnailFetcher implements Single.OnSubscribe {

    public final Context context;
    public final int width;
    public final String format;
    public final int height;
    public final String contentId;

    public ThumbnailFetcher(Context context, String contentId, String format, int width,
                            int height) {
        super();
        this.context = context;
        this.contentId = contentId;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    @Override
    public void call(Object object) {
        // The raw SingleSubscriber is wrapped so that emissions are dropped once it has
        // unsubscribed.
        SingleSubscriber subscriber = (SingleSubscriber) object;
        final Context context = this.context;
        final String contentId = this.contentId;
        final String format = this.format;
        final int width = this.width;
        final int height = this.height;
        SubscriberBitmapConsumer consumer = new SubscriberBitmapConsumer(this, subscriber);
        if (StringUtils.isEmpty(contentId)) {
            consumer.deliverBitmap(null);
        } else {
            // A missing or blank format defaults to PNG.
            String imageFormat = StringUtils.hasText(format) ? format : "PNG";
            URL imageUrl = AppManager.instance.getRestUrl().getThumbnailURL(contentId, width, height, true, imageFormat);
            ImageRequestBuilder requestBuilder =
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl.toString()));
            // Progressive rendering lets Fresco decode partial JPEG scans as they arrive.
            requestBuilder.setProgressiveRenderingEnabled(true);
            ImageRequest request = requestBuilder.build();
            // FULL_FETCH allows a network fetch. CallerThreadExecutor runs the subscriber on
            // whichever thread the pipeline reports on, so delivery can occur off the main thread.
            Fresco.getImagePipeline().fetchDecodedImage(request, context.getApplicationContext(),
                    ImageRequest.RequestLevel.FULL_FETCH, null)
                    .subscribe(new ImageFailureSubscriber(consumer), CallerThreadExecutor
                            .getInstance());
        }
    }

}
