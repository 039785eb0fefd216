/*
 * Writes one ContentData item into a content-info panel: a title with a language suffix, an
 * episode subtitle for tv items, a metadata line from a token template, the description, a credits
 * label and cast block, and a channel logo. The single bind call reads each value from data or the
 * dictionary and pushes it straight into views obtained from ContentInfoViews. On TV with
 * accessibility on, it can also move focus to the title once the view processes its queued work.
 */
package app.content.overlay;

import android.view.View;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;

import app.track.model.StringUtils;
import app.base.AppStrings;
import app.base.IntegerResources;
import app.content.AppUtils;
import app.content.dictionary.Dictionary;
import app.data.tokens.TemplateRenderer;
import app.image.ChannelLogoLoader;

import java.util.List;

public class ContentInfoBinder {

    public void bind(ContentInfoViews views, ContentData data) {
        StringBuilder titleText;
        StringBuilder subtitleText;
        String description;
        String cast;
        String language;
        TextView title = views.getTitleView();

        // Non-series items in the "tv" category show the series name as title, and season/episode
        // plus episode title as subtitle. Everything else uses the plain title. category must be
        // non-null.
        if (!"series".equals(data.refType) && data.category.contains("tv")) {
            // The title is built in a StringBuilder in both branches so the language suffix below
            // can be appended to either.
            titleText = new StringBuilder(data.seriesName);
            subtitleText = new StringBuilder("");

            TextView subtitle = views.getSubtitleView();
            String seasonEpisode = TokenTranslationMaps.translateContent(
                    "season_and_episode", data);
            // With a season/episode string such as "S1 E2" and an episode title "Pilot", the
            // subtitle becomes "S1 E2 Pilot"; the trailing space separates the two parts.
            if (StringUtils.isNotEmpty((CharSequence) seasonEpisode)) {
                subtitleText.append(seasonEpisode).append(' ');
            }
            description = TokenTranslationMaps.translateContent(
                    "title", data);


            // The subtitle view is made visible and written only when the episode title is
            // non-empty; otherwise it is left as it was, even if a season/episode string was
            // built.
            if (StringUtils.isNotEmpty((CharSequence) description)) {
                subtitleText.append(description);
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(subtitleText.toString());
            }
        } else {
            titleText = new StringBuilder(data.title);
        }

        // The suffix is appended after the branch, so it follows both the series name and the
        // plain title.
        language = AppUtils.getLanguageSuffix(data);
        titleText.append(language);
        title.setText(titleText.toString());

        if (AppManager.isTv() && AppManager.coreManager.getAccessibilityHelper().isEnabled()) {
            List<String> list = data.providerNetworks;
            // Focus goes to the title when providerNetworks is null, empty or has more than one
            // entry; a single network skips it. Posting defers requestFocus until the view's
            // message queue runs it, after this binding pass.
            if (StringUtils.isEmpty(list) || list.size() > 1) {
                title.post(title::requestFocus);
            }
        }

        boolean isMovie = data.contentType == ContentData.ContentType.MOVIE;
        views.getMetadataView().setText(TemplateRenderer.render(data,
                isMovie ? "{year} \u2022 {genre} \u2022 {parental_guidance_rating} \u2022 {duration}"
                        : "{channel} \u2022 {genre} \u2022 {parental_guidance_rating}"));

        description = TokenTranslationMaps.translateContent("description", data);

        views.getDescriptionView().setText(description);
        // The language variable is reused here for the credits label: director for movies, writers
        // for everything else.
        language = Dictionary.getInstance().getString(isMovie ? AppStrings.content_info_director : AppStrings.content_info_writers);
        views.getCreditsLabelView().setText(language);
        // Credits text is cleared on every bind, so a view bound earlier does not keep old
        // credits.
        views.getCreditsView().setText("");

        cast = TokenTranslationMaps.translateContent("cast_crew", data);
        // The cast layout is hidden when there is no cast text, rather than showing an empty row.
        if (StringUtils.isNotEmpty((CharSequence) cast)) {
            views.getCastLayout().setVisibility(View.VISIBLE);
            views.getCastView().setText(cast);
        } else {
            views.getCastLayout().setVisibility(View.GONE);
        }

        ChannelLogoLoader.Companion.loadContentImage(data, views.getLogoView(), null, IntegerResources.epg_channel_logo_height, IntegerResources.epg_channel_logo_width);
    }
}
