/*
 * Fills one row of a playback-options list for a VOD item, a broadcast program or an individual
 * recording. bindRow picks a title, subtitle, channel name, rating and aspect ratio per content
 * kind, writes them into PlaybackOptionViews, then builds a PlaybackOptionDetails model, binds the
 * progress bar and logo, and hands the model to the subclass through bindDetails. Subclasses also
 * decide what a row tap does through onPlayClicked and whether start-over rows may be offered
 * through isCatchupAllowed. inflateRow creates a row view without attaching it, leaving attachment
 * to the caller.
 */
package app.content.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.VideoOnDemandData;

import app.base.ColorRes;
import app.base.AppStrings;
import app.base.LayoutIds;
import app.captions.PlaybackAlerts;
import app.captions.ReceiverOwner;
import app.content.AppUtils;
import app.content.TimeFormatter;
import app.content.dictionary.Dictionary;
import app.di.AppComponent;
import app.image.ChannelLogoLoader;
import app.offers.ContentOfferChecker;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;

import d.a.a.a.b.epg.ChannelItem;

import java.util.Date;

public abstract class PlaybackOptionBinder {

    // Dependencies
    public final Dictionary resources = ((AppComponent.RestClientComponent)AppManager.component).getClientDictionary();

    /**
     * Called with the row's content and PIN flag each time the row is clicked.
     */
    public abstract void onPlayClicked(ContentData contentData, boolean requiresPin);
    /**
     * Subclass hook run near the end of bindRow, after the base views, progress and logo are set
     * but before the content description is applied.
     */
    public abstract void bindDetails(PlaybackOptionViews views, PlaybackOptionDetails model);
    /**
     * Gates the start-over branch for programs; it is consulted only when catchup is not
     * available.
     */
    public abstract boolean isCatchupAllowed();

    public static View inflateRow(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false: the parent supplies layout params only, and the caller adds the
        // view.
        return inflater.inflate(LayoutIds.playback_option_overlay_row, parent, false);
    }

    public void bindRow(PlaybackOptionViews views, boolean requiresPin, ContentData contentData) {
        final boolean isPlayable = isPlayable(contentData);
        // The action button is hidden, while still taking space (INVISIBLE), when the item is
        // playable, and shown when it is not.
        views.getActionButton().setVisibility(isPlayable ? View.INVISIBLE : View.VISIBLE);
        views.getAccessibilityView().setVisibility(View.GONE);
        // The listener captures this call's contentData and requiresPin, replacing any listener
        // from an earlier bind of the same row.
        views.getRowView().setOnClickListener(v -> onPlayClicked(contentData, requiresPin));

        String titleText = "";
        String subtitleText = "";
        String channelName = "";
        String progress = "";
        String parentalRating = "";
        String accessibilityText = "";
        // Defaults to the content id; only the recording branch replaces it.
        String programId = contentData.contentId;
        String aspectRatio = "";

        // Generate content specific text
        if (contentData.isVod()) {
            VideoOnDemandData vodData = contentData.vod;
            if (vodData != null) {
                // The first provider network wins; with none, the item's network field is used.
                channelName = StringUtils.isNotEmpty(contentData.providerNetworks) ? contentData.providerNetworks.get(0) : contentData.network;
                // expires is in seconds; multiplying by 1000L converts to the milliseconds Date
                // expects and does it in long arithmetic.
                String formattedExpirationDate = TimeFormatter.formatShortDate(new Date(vodData.expires * 1000L));
                titleText = resources.getString(AppStrings.play_option_vod_title);
                subtitleText = resources.getString(AppStrings.expiration_date_text, ImmutableMap.of("{EXPIRATION_DATE}", formattedExpirationDate));
                parentalRating = vodData.child_protection_rating;
                aspectRatio = vodData.media_aspect_ratio;
            }
        } else if (contentData.dataType == ContentData.Type.PROGRAM) {
            final ProgramData programData = contentData.program;
            // The channel may be unknown to the channel manager; the name then stays "" and no
            // channel aspect-ratio fallback applies.
            final ChannelItem channel = AppManager.coreManager.getChannelManager().getChannelById(programData.channel_id);
            if (channel != null) {
                channelName = channel.title;
            }

            // Cases are tried in order: catchup, then start-over if the subclass allows it, then
            // live. A program matching none keeps an empty title and subtitle.
            if (contentData.isCatchupAvailable()) {
                // Catchup ends catchup_duration seconds after the program ends, e.g. end_time
                // 1,000 and catchup_duration 3,600 give 4,600 s, passed to Date as 4,600,000 ms.
                final long expirationTime = programData.end_time + programData.catchup_duration;
                final String formattedExpirationDate = TimeFormatter.formatShortDate(new Date(expirationTime * 1000L));

                titleText = resources.getString(AppStrings.play_option_catchup_title);
                subtitleText = resources.getString(AppStrings.expiration_date_text, ImmutableMap.of("{EXPIRATION_DATE}", formattedExpirationDate));
            } else if (contentData.isStartoverEnabled() && isCatchupAllowed()) {
                // Start-over rows reuse the catchup title; the window end from PlaybackAlerts is
                // shown as an h:mm a clock time rather than a date.
                final long startOverWindow = PlaybackAlerts.getStartoverWindow(programData);
                final String formattedExpirationDate = TimeUtil.formatMillis("h:mm a", startOverWindow * 1000L);

                titleText = resources.getString(AppStrings.play_option_catchup_title);
                subtitleText = resources.getString(AppStrings.expiration_date_text, ImmutableMap.of("{EXPIRATION_DATE}", formattedExpirationDate));
            } else if (contentData.isLiveProgram()) {
                long endTime = programData.end_time;
                // Integer division truncates: end_time 1,000 and server time 850 give 150 s, so
                // "2" minutes. A server time past end_time yields a negative count.
                final String remainingMinutes = String.valueOf((endTime - TimeUtil.serverNowSeconds()) / 60);

                titleText = resources.getString(AppStrings.play_option_in_progress_program_title);
                subtitleText = resources.getString(AppStrings.minutes_left_text, ImmutableMap.of("{MINUTES_REMAINING}", remainingMinutes));
            }

            // Rating and aspect ratio are taken for every program whichever sub-case matched; an
            // empty aspect ratio falls back to the channel's.
            parentalRating = programData.child_protection_rating;
            aspectRatio = programData.media_aspect_ratio;
            if (StringUtils.isEmpty((CharSequence)aspectRatio) && channel != null) {
                aspectRatio = channel.aspectRatio;
            }
        } else if (contentData.dataType == ContentData.Type.INDIVIDUAL_RECORDING) {
            final Recording recordingData = contentData.recording;
            final ChannelItem channel = AppManager.coreManager.getChannelManager().getChannelById(recordingData.channel_id);
            if (channel != null) {
                channelName = channel.title;
            }

            // Playable recordings are treated as complete and recorded but not yet playable ones
            // as in progress; any other recording leaves title and subtitle empty.
            if (RecordingUtils.instance.isContentPlayable(contentData)) {
                // Complete
                titleText = resources.getString(AppStrings.play_option_completed_recording_title,
                        ImmutableMap.of("{CHANNEL_NAME}", channelName));
                // With expiry_time 0 the subtitle names the recording's profile instead of an
                // expiry.
                if (recordingData.expiry_time != 0) {
                    subtitleText = TokenTranslationMaps.translateContent(
                            "recording_expiration_time", contentData);
                    // expiry_time is in seconds and converted to milliseconds for the day count; a
                    // count of 2 is highlighted, 3 is not.
                    long daysBetween = TimeUtil.daysFromToday(recordingData.expiry_time * 1000L);

                    // mark within 3days of expiry
                    if (daysBetween < 3) {
                        views.getSubtitleView().setTextColor(AppUtils.getColorCompat(
                                views.getSubtitleView().getContext(), ColorRes.highlight));
                        // The view's tag is set to Boolean true together with the highlight
                        // colour.
                        views.getSubtitleView().setTag(true);
                    }
                } else {
                    subtitleText = resources.getString(AppStrings.by_profile_name_text,
                            ImmutableMap.of("{PROFILE_NAME}", RecordingUtils.instance.getProfileNickName(contentData)));
                }

                if (RecordingUtils.instance.isDiscontinuity(recordingData)) {
                    views.getStatusView().setVisibility(View.VISIBLE);
                    // The model's progress field takes whatever text the status view already
                    // holds; this method does not set that text.
                    progress = views.getStatusView().getText().toString();
                }
            } else if (RecordingUtils.instance.isContentRecorded(contentData)) {
                // In Progress
                titleText = resources.getString(AppStrings.play_option_in_progress_recording_title,
                        ImmutableMap.of("{CHANNEL_NAME}", channelName));
                subtitleText = resources.getString(AppStrings.by_profile_name_text,
                        ImmutableMap.of("{PROFILE_NAME}", RecordingUtils.instance.getProfileNickName(contentData)));
            }

            parentalRating = recordingData.child_protection_rating;
            aspectRatio = recordingData.media_aspect_ratio;
            if (StringUtils.isEmpty((CharSequence)aspectRatio) && channel != null) {
                aspectRatio = channel.aspectRatio;
            }

            // Recording rows use an id built by joining "recording" with the recording's
            // program_id instead of contentId.
            programId = StringUtils.join(new CharSequence[]{"recording", recordingData.program_id});
        }

        views.getTitleView().setText(titleText);
        views.getSubtitleView().setText(subtitleText);
        // Double negative: an empty or null rating is replaced by the dictionary's not-rated
        // string before it reaches the view and the model.
        if (!StringUtils.isNotEmpty((CharSequence)parentalRating)) {
            parentalRating = resources.getString(AppStrings.not_rated_text);
        }
        views.getRatingView().setText(parentalRating);

        // Only the exact value "16x9" shows the HD badge and sets the HD accessibility text; any
        // other value, including null, hides the badge while keeping its space.
        if ("16x9".equals(aspectRatio)) {
            views.getBadgeView().setVisibility(View.VISIBLE);
            accessibilityText = Dictionary.getInstance().getString(AppStrings.accessibility_hd);
        } else {
            views.getBadgeView().setVisibility(View.INVISIBLE);
        }

        // Bind data to View
        final PlaybackOptionDetails model = new PlaybackOptionDetails(isPlayable, ContentOfferChecker.isAvailableForPurchase(contentData), titleText,
                subtitleText, accessibilityText, channelName, progress, parentalRating, programId);

        // The progress bar and logo are bound before bindDetails, so the subclass sees a row whose
        // base views are already set.
        bindProgress(views, contentData);
        final ImageView imageView = views.getImageView();
        ChannelLogoLoader.Companion.loadContentLogo(contentData, imageView);

        bindDetails(views, model);

        // The model's content description is applied to the row only when the accessibility helper
        // is off.
        if (!AppManager.coreManager.getAccessibilityHelper().isEnabled()) {
            views.getRowView().setContentDescription(model.contentDescription);
        }
    }

    public void bindProgress(PlaybackOptionViews views, ContentData contentData) {
        int[] playbackProgress = AppUtils.getPlaybackProgress(contentData);
        // Index 0 is the watched position and index 1 the duration, used directly as progress and
        // max, so they share one unit.
        int watchedPosition = playbackProgress[0];
        int duration = playbackProgress[1];

        // A watched position of zero or less hides the bar; e.g. 600 watched of 1,800 shows a bar
        // one third full.
        if (watchedPosition > 0) {
            views.getProgressBar().setVisibility(View.VISIBLE);
            views.getProgressBar().setMax(duration);
            views.getProgressBar().setProgress(watchedPosition);
        } else {
            views.getProgressBar().setVisibility(View.GONE);
        }
    }

    public final boolean isPlayable(ContentData contentData) {
        // Playable whenever the profile manager reports the user in home; otherwise ReceiverOwner
        // decides from the content.
        return ((AppComponent.RestClientComponent)AppManager.component).getProfileManager().isUserInHome() || ReceiverOwner.isPlayableNow(contentData);
    }
}
