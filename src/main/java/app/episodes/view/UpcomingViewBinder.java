/*
 * Fills an UpcomingView card for a series from a DalnoVikLoader. It sets the series title and an
 * info line that joins the language label, genre and rating with the next episode's upcoming time.
 * A trailing icon marks series or scheduled episode recordings. Artwork binds on non-mobile
 * devices, text limits come from TextLayoutMeasurer, and the logo URL is looked up with the
 * loader's label.
 */
package app.episodes.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;

import app.base.DimenIds;
import app.base.DrawableIds;
import app.content.AppUtils;
import app.content2.DalnoVikLoader;
import app.data.tokens.TemplateRenderer;
import app.image.ChannelLogoLoader;
import app.track.model.StringUtils;

public class UpcomingViewBinder {

    public ArtworkLoader imageLoader = new ArtworkLoader(AppManager.getAppContext());

    public void bindUpcoming(UpcomingView view, DalnoVikLoader pageLoader) {
        ContentData data = pageLoader.series;
        view.getNameView().setText(data.title + AppUtils.getLanguageSuffix(data));

        ContentData seriesData = pageLoader.series;
        TextView upcoming = view.getUpcomingView();

        // The language label is prepended directly to the rendered template, with no separator
        // added here.
        StringBuilder builder = new StringBuilder(AppUtils.getLanguageLabel(seriesData) +
                TemplateRenderer.render(seriesData, "{genre} \u2022 {parental_guidance_rating}"));
        ContentData episodeData = pageLoader.upcomingEpisode;

        // Without an upcoming episode the line holds only the series info.
        if (episodeData != null) {
            String upcomingTime = TokenTranslationMaps.translate("upcoming_time", episodeData);

            if (StringUtils.isNotEmpty(upcomingTime)) {
                // The bullet separator goes in only when text precedes it. For example, A and B
                // give "A • B", and an empty prefix gives just "B".
                if (StringUtils.isNotEmpty(builder.toString())) {
                    builder.append(' ').append('\u2022').append(' ');
                }
                builder.append(upcomingTime);
            }
        }

        // -1 means no icon. The checks below may replace it.
        int iconId = -1;
        if (StringUtils.isNotEmpty(builder.toString())) {
            upcoming.setVisibility(View.VISIBLE);
            upcoming.setText(builder.toString());
        } else {
            upcoming.setVisibility(View.GONE);
        }

        String seriesId = seriesData.seriesId;
        // A series recording takes precedence. Scheduled episode recordings only apply when there
        // is none.
        if (RecordingUtils.instance.hasSeriesRecordings(seriesId)) {
            iconId = DrawableIds.series_icon;
        } else {
            if (StringUtils.hasItems(RecordingUtils.instance.getScheduledEpisodeRecordings(seriesId))) {
                iconId = DrawableIds.icon_recorded;
            }
        }

        if (iconId != -1) {
            upcoming.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
            // The dimension is truncated to whole pixels by the int cast.
            int iconPad = (int) upcoming.getContext().getResources().getDimension(
                    DimenIds.general_info_textview_padding);
            upcoming.setCompoundDrawablePadding(iconPad);
        } else {
            // Clears any compound drawable so a previously set icon does not stay.
            upcoming.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Artwork is only shown on non-mobile devices.
        if (!AppManager.isMobile()) {
            ImageView poster = view.getPosterView();

            // Wallpaper, then image, then backdrop, as on the movie card, with no placeholder logo
            // case.
            if (!imageLoader.bindWallpaper(poster, data) && !imageLoader.bindImage(poster, data)) {
                ImageView landImage = view.getBackdropView();
                imageLoader.bindBackdrop(landImage, data);
            }
        }

        TextLayoutMeasurer measurer = new TextLayoutMeasurer();
        // Measures with the series content, so the description shown is the series'.
        measurer.measureAndLayout(view, data);

        ImageView landImage = view.getLandscapeImageView();
        // The logo lookup passes the loader's label where the other binders pass a configId.
        String url = ChannelLogoLoader.findLogoUrl(pageLoader.series, pageLoader.label);
        ChannelLogoLoader.loadLogo(url, landImage);
    }
}
