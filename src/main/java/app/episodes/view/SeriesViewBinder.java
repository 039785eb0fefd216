/*
 * Fills a SeriesView card for one episode page. It sets the subtitle as name, a genre and rating
 * meta line, and a season and episode-title line. On non-mobile devices it binds artwork, falling
 * back to an asynchronous series search whose first result supplies the image. It also shows
 * playback progress unless the user is out of home. Text line limits are then set by
 * TextLayoutMeasurer, and the channel logo is loaded with the loader's configId.
 */
package app.episodes.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;

import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content.util.ContentUtils;
import app.content2.MovieLoader;
import app.image.ChannelLogoLoader;
import app.track.model.StringUtils;

import rx.schedulers.Schedulers;

public class SeriesViewBinder {

    public ArtworkLoader imageLoader = new ArtworkLoader(AppManager.getAppContext());

    public void bindSeries(SeriesView view, MovieLoader pageLoader) {
        ContentData data = pageLoader.content;
        view.getNameView().setText(data.getSubtitle() + AppUtils.getLanguageSuffix(data));

        TextView meta = view.getMetaView();
        TextView title = view.getTitleView();
        String template = "{genre} \u2022 {parental_guidance_rating}";
        // Only genre and rating go into the meta line, with the flag false, unlike the movie card.
        ContentUtils.bindRecordingLabel(meta, data, new StringBuilder().append(template), false);

        String season = TokenTranslationMaps.translate("season_and_episode", data);
        String episodeTitle = TokenTranslationMaps.translate("title", data);

        StringBuilder builder = new StringBuilder();
        // The season text gets a " - " separator only when it is non-empty. For example, season S
        // and title T give "S - T", and an empty season gives "T".
        if (StringUtils.isNotEmpty(season)) {
            builder.append(season).append(" - ");
        }

        // With an empty episode title the title view is not set at all, so any season text is
        // dropped and the view keeps its previous text.
        if (StringUtils.isNotEmpty(episodeTitle))
            title.setText(builder.append(episodeTitle).toString());

        // A PROGRAM item with no program data has both lines blanked after they were set.
        if (data.dataType == ContentData.Type.PROGRAM && data.program == null) {
            meta.setText("");
            title.setText("");
        }

        // Artwork is only shown on non-mobile devices.
        if (!AppManager.isMobile()) {
            ImageView image = view.getPosterView();
            View container = view.getCardContainer();
            if (container != null)
                container.setVisibility(View.GONE);

            // The poster view must be a SimpleDraweeView for the placeholder logo cast.
            if (data.isPlaceholder()) {
                ChannelLogoLoader.bindChannelLogo(data.getChannelId(), (SimpleDraweeView) image);
            } else if (!imageLoader.bindImage(image, data) && !imageLoader.bindWallpaper(image, data)) {
                // Falls back to the artwork of the first content found for the series.
                AppManager.coreManager.getSearchRepository().fetchSeriesById(data.seriesId)
                        .subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
                            // Runs on the main thread after the io search. Only the first result
                            // is tried, image first and then wallpaper. A failure is only logged
                            // at debug level.
                            if (StringUtils.hasItems(result.contents)) {
                                ContentData seriesData = result.contents.get(0);
                                if (!imageLoader.bindImage(image, seriesData)) {
                                    imageLoader.bindWallpaper(image, seriesData);
                                }
                            }

                        }, throwable -> RemoteLogHub.getInstance().log("d", LogLevel.DEBUG,
                                "Failed to load series landscape image." + throwable));
            }
        }

        if (!AppManager.isMobile()) {
            ProgressBar progressBar = view.getProgressBar();
            int[] progressArr = AppUtils.getPlaybackProgress(data);
            int progress = progressArr[0];
            int duration = progressArr[1];

            // Same position and duration pair as the movie card. The bar is also hidden whenever
            // AppUtils reports the user out of home.
            if (progress > 0 && !AppUtils.isUserOutOfHome()) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(duration);
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }

        // Measures with the episode content, so cast and description come from the episode.
        TextLayoutMeasurer measurer = new TextLayoutMeasurer();
        measurer.measureAndLayout(view, data);

        ImageView logo = view.getLandscapeImageView();
        String url = ChannelLogoLoader.findLogoUrl(pageLoader.content, pageLoader.configId);
        ChannelLogoLoader.loadLogo(url, logo);

    }
}
