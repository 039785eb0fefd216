/*
 * Fills one row of a record-options list for a broadcast program. bind chooses a live or upcoming
 * title from the program times and the server clock, shows or hides the subtitle and the HD-linked
 * duration view, sets the rating badge, builds a PlaybackOptionDetails model with playable false,
 * loads the logo and passes the model to the subclass through bindDetails. contentData must carry
 * a non-null program.
 */
package app.content.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.rest.data.ProgramData;

import app.base.AppStrings;
import app.base.LayoutIds;
import app.content.TimeFormatter;
import app.content.dictionary.Dictionary;
import app.di.AppComponent;
import app.image.ChannelLogoLoader;
import app.offers.ContentOfferChecker;
import app.recordings.manage.ContentViews;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;

import d.a.a.a.b.epg.ChannelItem;

public abstract class RecordOptionBinder {

    // Dependencies
    public final Dictionary resources = ((AppComponent.RestClientComponent)AppManager.component).getClientDictionary();

    /**
     * Subclass hook called after title, subtitle, badge and logo are set, before the content
     * description is applied.
     */
    public abstract void bindDetails(ContentViews views, PlaybackOptionDetails model);

    public static View inflateRow(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(
                LayoutIds.record_asset_option, parent, false);
    }

    public void bind(ContentViews views, ContentData contentData) {
        String titleText = "";
        String subtitleText = "";
        String accessibilityText = "";

        final ProgramData programData = contentData.program;
        // A channel unknown to the channel manager gives an empty channel name and no aspect-ratio
        // fallback.
        final ChannelItem channel = AppManager.coreManager.getChannelManager().getChannelById(programData.channel_id);
        final String channelName = channel != null ? channel.title : "";

        // Live is checked first; otherwise only a start time still in the future yields the
        // upcoming title. A past, non-live program keeps an empty title and leaves the subtitle
        // view as it was.
        if (contentData.isLiveProgram()) {
            // live
            titleText = resources.getString(AppStrings.record_option_in_progress_program_title,
                    ImmutableMap.of("{CHANNEL_NAME}", channelName));

            final long endTime = programData.end_time;
            // E.g. end_time 5,000 s and server time 4,700 s give 300 / 60 = "5" minutes;
            // remainders are truncated.
            final String remainingMinutes = String.valueOf((endTime - TimeUtil.serverNowSeconds()) / 60);
            // The minute count is inserted by String.format into the dictionary string rather than
            // through a {TOKEN} map.
            subtitleText = String.format(resources.getString(AppStrings.record_asset_options_live_subtitle), remainingMinutes);

            views.getSubtitleView().setText(subtitleText);
            views.getSubtitleView().setVisibility(View.VISIBLE);
        } else if (programData.start_time > TimeUtil.serverNowSeconds()) {
            // start_time is in seconds; the relative day and the h:mm a clock time come from the
            // same millisecond value.
            final String recordingDay = TimeFormatter.formatRelativeDay(programData.start_time * 1000L);
            final String recordingTime = TimeUtil.formatMillis("h:mm a", programData.start_time * 1000L);

            titleText = resources.getString(AppStrings.record_option_upcoming_program_title,
                    ImmutableMap.of("{DAY}", recordingDay,
                            "{TIME}", recordingTime,
                            "{CHANNEL_NAME}", channelName));

            views.getSubtitleView().setVisibility(View.GONE);
        }

        views.getTitleView().setText(titleText);

        String aspectRatio = programData.media_aspect_ratio;
        if (StringUtils.isEmpty((CharSequence)aspectRatio) && channel != null) {
            aspectRatio = channel.aspectRatio;
        }

        // Here the "16x9" check toggles the duration view and sets the HD accessibility text; the
        // badge view holds the rating instead.
        if ("16x9".equals(aspectRatio)) {
            accessibilityText = resources.getString(AppStrings.accessibility_hd);
            views.getDurationView().setVisibility(View.VISIBLE);
        } else {
            views.getDurationView().setVisibility(View.GONE);
        }

        // The rating comes from token translation, not the raw program field, and feeds both the
        // badge and the model.
        final String parentalGuidanceRating = TokenTranslationMaps.translateContent(
                "parental_guidance_rating", contentData);
        views.getBadgeView().setText(parentalGuidanceRating);

        // Bind data to View
        final PlaybackOptionDetails model = new PlaybackOptionDetails(false, ContentOfferChecker.isAvailableForPurchase(contentData),
                titleText, subtitleText, accessibilityText, channelName, "",
                parentalGuidanceRating, contentData.contentId);

        final ImageView imageView = views.getThumbnailView();
        ChannelLogoLoader.Companion.loadContentLogo(contentData, imageView);

        bindDetails(views, model);

        // The model's content description is set on the container only when the accessibility
        // helper is off.
        if (!AppManager.coreManager.getAccessibilityHelper().isEnabled()) {
            views.getContainerLayout().setContentDescription(model.contentDescription);
        }
    }
}
