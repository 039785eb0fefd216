/*
 * Fills a MovieView card from a MovieDetailLoader's content. It sets the title with a language
 * suffix and a meta line from a token template. On non-mobile devices it also binds artwork and
 * playback progress. It then leaves text sizing to TextLayoutMeasurer and loads the channel logo
 * using the loader's configId.
 */
package app.episodes.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;

import app.content.AppUtils;
import app.content.util.ContentUtils;
import app.content2.MovieDetailLoader;
import app.image.ChannelLogoLoader;

public class MovieViewBinder {

    public ArtworkLoader imageLoader = new ArtworkLoader(AppManager.getAppContext());

    public void bindMovie(MovieView view, MovieDetailLoader loader) {
        ContentData data = loader.content;
        view.getNameView().setText(data.title + AppUtils.getLanguageSuffix(data));

        // Year, genre, rating and duration tokens separated by bullets fill the meta view. The
        // final flag is true here, whereas SeriesViewBinder passes false.
        ContentUtils.bindRecordingLabel(view.getMetaView(), data,
                new StringBuilder().append("{year} \u2022 {genre} \u2022 {parental_guidance_rating} \u2022 {duration} "), true);

        // Artwork is only shown on non-mobile devices.
        if (!AppManager.isMobile()) {
            ImageView poster = view.getPosterView();
            View container = view.getBadgeContainer();
            if (container != null)
                container.setVisibility(View.GONE);

            // A placeholder shows its channel logo in the poster view, which must be a
            // SimpleDraweeView for this cast.
            if (data.isPlaceholder()) {
                ChannelLogoLoader.bindChannelLogo(data.getChannelId(), (SimpleDraweeView) poster);
            } else if (!imageLoader.bindWallpaper(poster, data) && !imageLoader.bindImage(poster, data)) {
                ImageView landImage = view.getBackdropView();
                imageLoader.bindBackdrop(landImage, data);
            }
        }

        if (!AppManager.isMobile()) {
            ProgressBar progressBar = view.getProgressBar();
            // Index 0 holds the position and index 1 the duration. For example, {600, 3600} shows
            // the bar one sixth full, while a position of 0 hides it.
            int[] progressArr = AppUtils.getPlaybackProgress(data);
            int progress = progressArr[0];
            int duration = progressArr[1];

            if (progress > 0) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(duration);
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        // A fresh measurer per bind. Its work happens on the card's next pre-draw, not during this
        // call.
        TextLayoutMeasurer measurer = new TextLayoutMeasurer();
        measurer.measureAndLayout(view, data);

        ImageView landImage = view.getLandscapeImageView();
        // The logo URL lookup uses the content together with the loader's configId.
        String url = ChannelLogoLoader.findLogoUrl(loader.content, loader.configId);
        ChannelLogoLoader.loadLogo(url, landImage);

    }
}
