package app.content;

import android.content.res.Resources;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.ImageData;

import app.base.IntegerResources;
import app.content.util.ContentUtils;
import app.track.model.StringUtils;

import java.util.List;

/**
 * Builds and runs a Fresco image request for an image view.
 */
public class ImageLoader {

    /**
     * When set, url takes precedence over imageId in load().
     */
    public String url;
    public String imageId;
    /**
     * load() upper-cases this value and falls back to PNG when it has no text.
     */
    public String format = "PNG";
    /**
     * If either dimension is 0, load() never chooses the small cache.
     */
    public int width;
    public int height;
    public ControllerListener controllerListener;
    public Postprocessor postprocessor;
    public boolean circular = false;
    /**
     * load() casts this to SimpleDraweeView, so any other ImageView type fails there with a
     * ClassCastException.
     */
    public ImageView view;

    public ImageLoader(ImageView view) {
        this.view = view;
    }

    /**
     * Sets the image size from a pair of integer resources.
     */
    public ImageLoader setSizeRes(int widthRes, int heightRes) {
        Resources res = view.getContext().getResources();
        width = res.getInteger(widthRes);
        height = res.getInteger(heightRes);
        return this;
    }

    /**
     * Sets the image size in pixels.
     */
    public ImageLoader setImageSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageLoader setPostprocessor(Postprocessor postprocessor) {
        this.postprocessor = postprocessor;
        return this;
    }

    /**
     * Sets the image size from a pair of dimension resources.
     */
    public ImageLoader setSizePixels(int px1, int px2) {
        Resources res = view.getContext().getResources();
        width = res.getDimensionPixelSize(px1);
        height = res.getDimensionPixelSize(px2);
        return this;
    }

    /**
     * Sets the image size from one of the IntegerResources presets:
     * 0 banner, 1 background wallpaper, 2 tile.
     */
    public ImageLoader setPreset(int type) {
        switch (type) {
            case 0:
                setSizeRes(IntegerResources.banner_width, IntegerResources.banner_height);
                break;
            case 2:
                setSizeRes(IntegerResources.tile_width, IntegerResources.tile_height);
                break;
            case 1:
                setSizeRes(IntegerResources.bg_wallpaper_width, IntegerResources.bg_wallpaper_height);
                break;
            default:
                throw new IllegalArgumentException("Incorrect image type provided!");
        }
        return this;
    }

    /**
     * Sets the image id and format from the given content.
     */
    public ImageLoader setContent(ContentData content) {
        imageId = content.description;
        // The image id comes from description and the format from imageUrl. An imageUrl without
        // text gives PNG.
        format = StringUtils.hasText(content.imageUrl) ? content.imageUrl : "PNG";
        return this;
    }

    /**
     * Sets the image id and the first format of the given list.
     */
    public ImageLoader setImageIdAndFormat(String imageId, List<String> formats) {
        String format = StringUtils.hasItems(formats) ? formats.get(0) : "PNG";
        this.imageId = imageId;
        this.format = format;
        return this;
    }

    /**
     * Sets the image id and format from the given image data.
     */
    public ImageLoader setImageData(ImageData image) {
        imageId = image.id;
        format = StringUtils.hasItems(image.formats) ? image.formats.get(0)
                : "PNG";
        return this;
    }

    /**
     * Uses the first image of the content that matches one of the formats
     * of the given string array resource, in order; falls back to the content itself.
     */
    public ImageLoader setContentByPreference(ContentData owner, int formatsRes) {
        String[] formats = view.getResources().getStringArray(formatsRes);
        List<ImageData> images = owner.getImages();
        ImageData image = null;
        // Formats are tried in resource order and the first match wins, so earlier entries take
        // priority.
        for (String format : formats) {
            image = ContentUtils.findImageByName(format, images);
            if (image != null) {
                break;
            }
        }
        if (image != null) {
            return setImageData(image);
        } else {
            return setContent(owner);
        }
    }

    /**
     * For the given content, it tries to get an entry of the given image format,
     * storing it as the source of the image if found.
     * Otherwise the content itself is used if fallback is set.
     */
    public ImageLoader setContentByFormat(ContentData owner, String imageFormat, boolean fallback) {
        ImageData image = ContentUtils.getImageFor(imageFormat, owner);
        if (image != null) {
            return setImageData(image);
        } else if (fallback) {
            return setContent(owner);
        }
        // If there is no match and fallback is off, the previous image id and format stay
        // unchanged.
        return this;
    }

    /**
     * Does the actual loading.
     */
    public void load() {
        String imageId = this.imageId;
        final ImageView imageView = this.view;
        final String imageFormat = StringUtils.hasText(format) ? format.toUpperCase() : "PNG";
        final int width = this.width;
        final int height = this.height;
        final ControllerListener controllerListener = this.controllerListener;
        final Postprocessor postprocessor = this.postprocessor;

        Uri source = null;
        // A set url wins over imageId. With neither set, source stays null and the view's image is
        // cleared below.
        if (StringUtils.hasText(url)) {
            source = Uri.parse(url);
        } else if (StringUtils.hasText(imageId)) {
            source = Uri.parse(
                    AppManager.instance.getRestUrl().getThumbnailURL(imageId, width, height, true, imageFormat).toExternalForm());
        }

        ImageRequestBuilder requestBuilder = null;
        // Thumbnail means both sides are known and the longer one is under 250 px. For example,
        // 200x120 uses the small cache, while 300x120 or 0x120 use the default cache.
        boolean isThumbnail = width != 0 && height != 0 && Math.max(width, height) < 250;
        if (source != null) {
            requestBuilder = ImageRequestBuilder.newBuilderWithSource(source);
            requestBuilder.setCacheChoice(isThumbnail ? ImageRequest.CacheChoice.SMALL : ImageRequest.CacheChoice.DEFAULT);
            if (postprocessor != null) {
                requestBuilder.setPostprocessor(postprocessor);
            }
        }

        // Passing the view's current controller lets Fresco reuse it rather than building a fresh
        // one.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setOldController(((SimpleDraweeView) imageView).getController());
        if (controllerListener != null) {
            controllerBuilder = controllerBuilder.setControllerListener(controllerListener);
        }
        // Rounding is only ever switched on here. When circular is false, the hierarchy keeps
        // whatever rounding it already had.
        if (circular) {
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            ((SimpleDraweeView) imageView).getHierarchy().setRoundingParams(roundingParams);
        }
        if (requestBuilder != null) {
            controllerBuilder = controllerBuilder.setImageRequest(requestBuilder.build());
        } else {
            // With no source, a null URI replaces the previous request, so the old image is not
            // kept.
            controllerBuilder = controllerBuilder.setUri((Uri) null);
        }

        ((SimpleDraweeView) imageView).setController(controllerBuilder.build());
    }

    /**
     * Same as the one-argument constructor; the flag has no effect.
     */
    public ImageLoader(ImageView view, boolean unused) {
        this(view);
    }
}
