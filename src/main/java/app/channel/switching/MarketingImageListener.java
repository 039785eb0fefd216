/*
 * Handles image-load callbacks for one marketing tile. When a request is submitted it fades the
 * current image out, and when the final image is set it fades the new one in. On failure it logs
 * the error and shows the default marketing drawable, then fades that in. The view and the
 * animations come from the holder MarketingTileLoader, which attaches a new listener for each
 * load.
 */
package app.channel.switching;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.animation.DrawableIds;
import app.analytics.RemoteLogHub;

/**
 * Implementation of {@link BaseControllerListener} to handle image loading callback.
 */
public class MarketingImageListener extends BaseControllerListener {

    public final MarketingTileLoader holder;

    public MarketingImageListener(MarketingTileLoader holder) {
        this.holder = holder;
    }

    @Override
    public void onFailure(String id, Throwable throwable) {

        RemoteLogHub.getInstance().log(MarketingTiles.getTag(), EventConstants.LogLevel.ERROR,
            "Failed to load marketing tile image id:" + id + " with exception : "
                + throwable.getMessage()
                + " Fallback to default marketing image.");
        // Without this fallback the tile would stay faded out and empty after a failed load.
        holder.imageView.setImageResource(DrawableIds.default_marketing_image);
        holder.imageView.startAnimation(holder.owner.fadeInAnimation);
    }

    @Override
    public void onSubmit(String id, Object callerContext) {
        // Once a new image is requested, fade out previous image.
        holder.imageView.startAnimation(holder.owner.fadeOutAnimation);
    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        // Once new image was set, fade in new image.
        RemoteLogHub.getInstance().log(MarketingTiles.getTag(), EventConstants.LogLevel.INFO, "Marketing tile is loaded successfully");
        holder.imageView.startAnimation(holder.owner.fadeInAnimation);
    }
}
