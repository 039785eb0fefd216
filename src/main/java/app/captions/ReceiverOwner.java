/*
 * Decides whether content can be played, given whether the user is in the home and whether network
 * DVR recordings may count, and builds the deep-link URI that starts playback. The static helpers
 * combine client config flags (a local override wins when set), the profile's in-home state and
 * recording lookups. The four shared ContentFilter instances cover each pairing of in-home and
 * with-recordings. Filters branch on refType: a shared_ref is judged by its playable children,
 * plus the recordings stored for its shared ref id when recordings count, and other items are
 * judged by per-type rules. Out-of-home ndvr playback follows an asset-level extended metadata
 * flag and falls back to the channel's flag, which defaults to enabled.
 */
package app.captions;

import android.net.Uri;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;

import app.base.AppServices;
import app.base.AppStrings;
import app.playback.resolution.PlaybackTimingState;
import app.playback.session.PlaybackSessionModel;
import app.content.AppUtils;
import app.content.util.ContentUtils;
import app.datasource.DetailedContentData;
import app.deeplink2.DeepLinkUrls;
import d.a.a.a.b.epg.ChannelItem;
import app.offers.ContentOfferChecker;
import app.settings.AppConfigOverrides;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Helper class for deciding the playability of Content.
 */
public final class ReceiverOwner {
    /**
     * These filters are shared public instances whose inHome and withRecordings fields are public
     * and assignable, so a change to one affects every caller that uses it.
     */
    public static final ContentFilter outOfHomeWithRecordings = new ContentFilter(false, true);
    public static final ContentFilter inHomeWithRecordings = new ContentFilter(true, true);
    public static final ContentFilter outOfHomeNoRecordings = new ContentFilter(false, false);
    public static final ContentFilter inHomeNoRecordings = new ContentFilter(true, false);

    /**
     * Builds the deep link URI for playing the given content.
     */
    public static Uri createPlaybackUri(PlaybackTimingState startupState) {
        // startOffset goes unchanged into the VOD, catchup and recording URIs; live channel links
        // ignore it and pass -1 instead.
        ContentData contentData = startupState.contentData;
        long startOffsetMillis = startupState.startOffset;

        // VOD
        if (contentData.isVod()) {
            // vod metadata is preferred over tile for media_class; when both are null the method
            // falls through to the final throw.
            if (contentData.vod != null) {
                return DeepLinkUrls.vodPlaybackUri(contentData.vod.media_class, contentData.contentId, startOffsetMillis);
            } else if (contentData.tile != null) {
                return DeepLinkUrls.vodPlaybackUri(contentData.tile.media_class, contentData.contentId, startOffsetMillis);
            }
        }
        // Channel
        else if (contentData.dataType == ContentData.Type.CHANNEL) {
            return DeepLinkUrls.livePlaybackUri(contentData.channelInfo, -1);
        }
        // Program
        else if (contentData.dataType == ContentData.Type.PROGRAM) {
            ProgramData program = contentData.program;
            // Server time in seconds, compared directly with contentData.getStartTime() below.
            long nowSeconds = TimeUtil.serverNowSeconds();

            // Live
            if (contentData.isOnAir() && !startupState.resumable) {
                ChannelItem channel = AppManager.coreManager.getPlaybackManager()
                    .getChannelById(contentData.getChannelId());

                // An unknown channel fails here with an exception rather than falling back to a
                // catchup URI.
                if (channel == null) {
                    throw new IllegalArgumentException(
                        "Could not find channel id " + program.channel_id);
                }

                return DeepLinkUrls.livePlaybackUri(channel, -1);
            }
            // Catchup/Startover
            else if ((contentData.isCatchupEnabled() || contentData.isStartoverEnabled()) &&
                contentData.getStartTime() <= nowSeconds) {
                // Only programs that have already started reach this call; for example, startTime
                // 1000 with nowSeconds 1200 passes, while startTime 1500 falls through to the
                // final throw.
                String url = DeepLinkUrls.playbackUrl(null, null, contentData.contentId,
                    startOffsetMillis, true);
                return Uri.parse(url);
            }
        }
        // Series
        else if (contentData.dataType == ContentData.Type.SERIES) {
            // Series are always rejected; callers must pick an episode or program first.
            throw new IllegalArgumentException("UNSUPPORTED. Cannot play a Series");
        }
        else if (contentData.dataType == ContentData.Type.INDIVIDUAL_RECORDING) {
            return DeepLinkUrls.recordingPlaybackUri(contentData.contentId, startOffsetMillis);
        }
        else if (contentData.dataType == ContentData.Type.EXTERNAL &&
            contentData instanceof DetailedContentData) {
            DetailedContentData data = (DetailedContentData) contentData;
            // 25 is only the initial capacity; the builder grows as the parameters are appended.
            StringBuilder builder = new StringBuilder(25);
            // isCatchup and isDeepLink are fixed to false and seekPosition to 0, so startOffset is
            // not used for external content; displayTitle becomes external_experienceId and
            // displaySubtitle becomes external_network; the sku_ids labels are joined with commas
            // and, unlike the other values, are not URL-encoded.
            builder.append(DeepLinkUrls.baseUrl())
                .append(DeepLinkUrls.appContext.getString(AppStrings.path_tv_playback))
                .append('?')
                .append("mediaType").append('=')
                .append(AppUtils.urlEncode(MediaConstants.MEDIA_TYPE.EXTERNAL_URL.name()))
                .append('&')
                .append("isCatchup").append('=')
                .append("false")
                .append('&')
                .append("id").append('=')
                .append(AppUtils.urlEncode(data.contentId))
                .append('&')
                .append("seekPosition").append('=')
                .append(AppUtils.urlEncode(Long.toString(0)))
                .append('&')
                .append("external_experienceId").append('=')
                .append(AppUtils.urlEncode(data.displayTitle))
                .append('&')
                .append("external_network").append('=')
                .append(AppUtils.urlEncode(data.displaySubtitle))
                .append('&')
                .append("sku_ids").append('=')
                .append(StringUtils.joinWithCommas(data.getLabels()))
                .append('&')
                .append("isDeepLink").append("=false");

            return Uri.parse(builder.toString());
        }

        // Reached by VOD items with neither vod nor tile, programs that are not live and cannot be
        // started, EXTERNAL content that is not DetailedContentData, and any other type.
        throw new IllegalArgumentException(
            "Playback URI creation failed for content: " + contentData);
    }

    /**
     * Returns the ids of the children of a ContentData with refType "shared_ref"
     * that are on air.
     */
    public static List<String> getSharedRefPlayableIds(ContentData data) {
        // Calling equalsIgnoreCase on the literal means a null refType gives an empty list instead
        // of throwing.
        if (!"shared_ref".equalsIgnoreCase(data.refType)) {
            // The returned empty list is immutable, so callers must not add to it.
            return Collections.emptyList();
        }

        // Children are filtered only by isOnAir; their refType and the user's location are not
        // checked.
        List<String> playableIds = new ArrayList<>();
        for (ContentData item : data.getChildren()) {

            if (item.isOnAir()) {
                playableIds.add(item.contentId);
            }
        }

        return playableIds;
    }

    /**
     * Returns true if the given media is playable for an in-home user,
     * recordings included.
     */
    public static boolean canPlayInHome(ContentData data) {
        // Ignores where the user currently is; use canPlay for a location-aware answer.
        return inHomeWithRecordings.matches(data);
    }

    /**
     * Returns true if the current user can play the given media without an ndvr recording.
     */
    public static boolean canPlayWithoutRecordings(ContentData data) {
        // Recordings are never counted here; only the location decides between the in-home and
        // out-of-home rules.
        ContentFilter filter = isUserInHome() ? inHomeNoRecordings : outOfHomeNoRecordings;

        return filter.matches(data);
    }

    /**
     * Returns true if the current user can play the given media
     * either in-home or out of home depending on the user's current location.
     * The current location is checked by {@link #isUserInHome()}.
     */
    public static boolean canPlay(ContentData data) {
        // In the home this uses inHomeWithRecordings, so both branches count recordings.
        return isUserInHome() ? canPlayInHome(data) : outOfHomeWithRecordings.matches(data);
    }

    /**
     * Checks if a given program, or any child of a shared_ref item,
     * has playable ndvr content.
     */
    public static boolean hasPlayableContent(ContentData item) {
        // Availability is checked at each level, so every child of a shared_ref must itself be
        // available now to count.
        if (item == null || !item.isAvailableNow()) {
            return false;
        }

        // The String switch is case-sensitive and throws NullPointerException when refType is
        // null.
        switch (item.refType) {
            case "shared_ref":
                List<ContentData> items = new ArrayList<>(item.getChildren());
                for (ContentData contentItem : items) {
                    if (hasPlayableContent(contentItem)) {
                        return true;
                    }
                }
                return false;

            case "program":
                return isProgramNdvrPlayable(item.program);

            default:
                return false;
        }
    }

    /**
     * Applies out-of-home rules without consulting isUserInHome: channels need outOfHomeEnabled,
     * programs need an enabled channel and must be on air, recordings go through
     * isRecordingPlayable, and VOD follows its config flag.
     */
    public static boolean isPlayableNow(ContentData item) {
        if (item == null) {
            return false;
        }

        // Channel
        if (item.dataType == ContentData.Type.CHANNEL) {
            return item.channelInfo != null && item.channelInfo.outOfHomeEnabled;
        }
        // Program
        else if (item.dataType == ContentData.Type.PROGRAM) {
            String channelId = item.getChannelId();
            // A blank channel id skips the lookup and makes the program unplayable.
            ChannelItem channel = !StringUtils.hasText(channelId) ? null : AppManager.coreManager.getPlaybackManager().getChannelById(channelId);
            return channel != null && channel.outOfHomeEnabled && item.isOnAir();
        }
        // Recording
        else if (item.dataType == ContentData.Type.INDIVIDUAL_RECORDING) {
            return isRecordingPlayable(item.recording, item.program);
        }
        // VOD
        else if (item.dataType == ContentData.Type.VOD) {
            return isVodOohEnabled();
        }

        return false;
    }

    public static boolean isRecordingOohEnabled() {
        // A non-null local override takes precedence over the client config key.
        Boolean overrideVal = AppConfigOverrides.OohOverrides.getPlayRecordingsOoh();
        if (overrideVal != null) {
            return overrideVal;
        }

        return AppServices.getClientConfig().getBoolean("enable_play_recordings_ooh");
    }

    public static boolean isUserInHome() {
        return ProfileManager.getInstance().isUserInHome();
    }

    public static boolean isVodOohEnabled() {
        Boolean overrideVal = AppConfigOverrides.OohOverrides.getPlayVodOoh();
        if (overrideVal != null) {
            return overrideVal;
        }

        return AppServices.getClientConfig().getBoolean("enable_play_vod_ooh");
    }

    public static boolean allowsOutOfHomePlayback() {
        // Inside the home this is true whatever the flag says; outside it depends only on the
        // recordings flag.
        return isUserInHome() || isRecordingOohEnabled();
    }

    /**
     * Returns the playable children of a shared_ref item for an in-home user,
     * including its ndvr recordings.
     */
    public static List<ContentData> getPlayableItems(ContentData item) {
        // Throws IllegalArgumentException unless item is SHARED_REF, because getPlayableChildren
        // checks the type.
        return inHomeWithRecordings.getPlayableChildren(item, false);
    }

    /**
     * Enabled unless the channel's extended metadata sets the flag to a value
     * other than "enabled".
     */
    public static boolean isNdvrPlaybackEnabledForChannel(String channelId) {
        // Starts as enabled, so a missing channel or missing metadata value counts as enabled;
        // only a present value other than "enabled" (any case) disables it, e.g. "ENABLED" gives
        // true and "disabled" gives false.
        boolean isOohNdvrEnabled = true;
        ChannelItem channel = AppManager.coreManager.getPlaybackManager().getChannelById(channelId);
        if (channel != null) {
            String ssmi = ContentUtils.getExtendedMetaValue(
                "em_out_of_home_ndvr_playback_ssmi",
                channel.channelData.extended_metadata_attribute);
            if (ssmi != null && !"enabled".equalsIgnoreCase(ssmi)) {
                isOohNdvrEnabled = false;
            }
        }
        return isOohNdvrEnabled;
    }

    public static boolean isRecordingPlayable(Recording item, ProgramData data) {
        // The global recordings flag is checked before any per-program or per-channel flag.
        if (!isRecordingOohEnabled()) {
            return false;
        }

        // The program-level check is used when program data is known; otherwise only the
        // recording's channel flag decides.
        return (data != null) ? isProgramNdvrPlayable(data) :
                isNdvrPlaybackEnabledForChannel(item.channel_id);
    }

    public static String getCurrentPlaybackId() {
        PlaybackSessionModel playbackSession = MediaSessionManager.getInstance().getPlaybackSession();
        if (playbackSession != null) {
            // Live sessions report the current content id; recording sessions report the recording
            // id only while RecordingUtils can still find it, and otherwise fall back to
            // programContent like every other media type.
            if (playbackSession.mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
                return playbackSession.getCurrentContent().contentId;
            } else if (playbackSession.mediaType == MediaConstants.MEDIA_TYPE.RECORDING) {
                if (RecordingUtils.instance.getRecordingById(playbackSession.getRecording().id) != null) {
                    return playbackSession.getRecording().id;
                }
            }

            return playbackSession.programContent.contentId;
        }

        // With no active session, the profile's last channel is reported instead.
        return AppUtils.getActiveProfileLastChannel();
    }

    public static boolean isProgramNdvrPlayable(ProgramData programData) {
        final RecordingUtils recordingUtils = RecordingUtils.instance;
        // A program counts only if it already has a recording or can still be recorded; after that
        // the ndvr flags decide.
        final Recording recording = recordingUtils.getRecordingByProgramId(programData.id);

        // program must have been recorded or be recordable
        if (recording != null || recordingUtils.isProgramRecordable(programData)) {
            /**
             * Check the asset level attribute flag first
             */
            String ssmi = ContentUtils.getExtendedMetaValue(
                "em_out_of_home_ndvr_playback_ssmi",
                programData.extended_metadata_attribute);
            // When present, the asset-level value decides outright, even if the channel flag says
            // otherwise.
            if (ssmi != null) {
                return "enabled".equalsIgnoreCase(ssmi);
            } else {

                /**
                 * Fall back to the channel level attribute flag
                 * if no such per asset level flag
                 */

                return isNdvrPlaybackEnabledForChannel(programData.channel_id);
            }


        }

        return false;
    }

    public static class ContentFilter {
        public boolean inHome;
        public boolean withRecordings;

        public ContentFilter(boolean inHome, boolean withRecordings) {
            this.inHome = inHome;
            this.withRecordings = withRecordings;
        }

        /**
         * Matches the given item with the rules used for this filter
         */
        public boolean matches(ContentData item) {
            // Shared refs are matched through their children without the purchase requirement
            // (matchCPA false).
            return "shared_ref".equalsIgnoreCase(item.refType) ?
                matchesSharedRef(item, false) : matchesItem(item);
        }

        public final boolean matchesSharedRef(ContentData item, boolean matchCPA) {
            // 8 and 9 are ContentData.Type ordinals
            switch (item.dataType.ordinal()) {
                case 8:
                    // Matches when at least one child passes this filter's rules.
                    return StringUtils.isNotEmpty(getPlayableChildren(item, matchCPA));
                case 9:
                    throw new IllegalArgumentException("NOT IMPLEMENTED. Shared Ref Search hits " +
                        "are not properly supported.");
                default:
                    throw new IllegalArgumentException("Content is not of ref_type = shared_ref");
            }
        }

        public final boolean matchesItem(ContentData item) {
            if (item == null) {
                return false;
            }

            // Case-sensitive String switch; a null refType throws NullPointerException.
            switch (item.refType) {
                case "program":
                    if (withRecordings) {
                        ProgramData program = item.program;
                        // With recordings, a program matches if it is playable as is or if an
                        // available recording of it passes this filter.
                        return (program != null || item.tile != null) &&
                            (matchesProgram(item) || findNdvrRecording(program) != null);
                    }
                    return matchesProgram(item);
                case "recording": {
                    // The recording is looked up by contentId; a null item.program makes
                    // out-of-home checks fall back to the recording's channel flag.
                    Recording recording = RecordingManager.instance.getRecording(item.contentId);
                    return recording != null && matchesRecording(recording, item.program);
                }
                case "vod":
                    // VOD always plays in the home; out of home it depends on the VOD config flag.
                    return inHome || isVodOohEnabled();
                case "channel":
                    return (item.channelInfo != null && item.channelInfo.outOfHomeEnabled);
                default:
                    // Any other refType defers to the item's own isPlayable.
                    return item.isPlayable();
            }
        }

        public final boolean matchesProgram(ContentData item) {
            // The program must be on air or have catchup; out of home isPlayableNow also requires
            // it to be on air, so a catchup-only program (not on air) fails out of home but passes
            // in the home.
            if (!item.isOnAir() && !item.isCatchupAvailable()) {
                return false;
            } if (!inHome) {
                return isPlayableNow(item);
            } else {
                return true;
            }
        }

        /**
         * Returns true if the program is not playable as is but has a playable NDVR recording.
         */
        public boolean matchesOutOfHomeProgram(ContentData item) {
            ProgramData program = item.program;
            // True only for programs that fail matchesProgram but have an available recording
            // matching this filter.
            return (program != null && !matchesProgram(item) &&
                findNdvrRecording(program) != null);
        }

        public List<ContentData> getPlayableChildren(ContentData data, boolean matchCPA) {
            if (data == null || ContentData.Type.SHARED_REF != data.dataType) {
                throw new IllegalArgumentException("Content is not of type SHARED_REF." + data);
            }

            // A copy, so appending recordings leaves data's own children unchanged.
            List<ContentData> parentChildren = new ArrayList<>(data.getChildren());
            if (withRecordings) {
                // available recordings of the shared ref
                String sharedRefId = data.getSharedRefId();
                Collection<ContentData> sharedRefRecordings;
                if (StringUtils.isEmpty(sharedRefId)) {
                    sharedRefRecordings = Collections.emptyList();
                } else {
                    List<String> recordingIds = RecordingManager.instance.getRecordingIdsForSharedRef(sharedRefId);
                    if (StringUtils.isEmpty(recordingIds)) {
                        sharedRefRecordings = Collections.emptyList();
                    } else {
                        LinkedList<ContentData> recordings = new LinkedList<>();
                        if (recordingIds != null) {
                            for (String recordingId : recordingIds) {
                                Recording recording = RecordingManager.instance.getRecording(recordingId);
                                if (recording != null && RecordingUtils.instance.isRecordingAvailable(recording)) {
                                    recordings.add(ContentUtils.recordingToContentData(recording));
                                }
                            }
                        }
                        sharedRefRecordings = recordings;
                    }
                }
                parentChildren.addAll(sharedRefRecordings);
            }

            // No candidates gives an immutable empty list.
            if (StringUtils.isEmpty(parentChildren)) {
                return Collections.emptyList();
            }

            List<ContentData> playableItems = new ArrayList<>();
            for (ContentData childItem : parentChildren) {
                // With matchCPA, children that cannot be purchased are skipped before any
                // playability rule runs.
                if (matchCPA && !ContentOfferChecker.isAvailableForPurchase(childItem)) {
                    continue;
                }

                // Only program, recording and vod children can be returned; children of any other
                // refType are never included.
                if ("program".equalsIgnoreCase(childItem.refType)) {
                    if (matchesProgram(childItem)) {
                        playableItems.add(childItem);
                    }
                } else if ("recording".equalsIgnoreCase(childItem.refType)) {
                    // Uses the child's attached recording and program instead of looking the
                    // recording up again.
                    if (matchesRecording(childItem.recording, childItem.program)) {
                        playableItems.add(childItem);
                    }
                } else if ("vod".equalsIgnoreCase(childItem.refType)) {
                    if (matchesItem(childItem)) {
                        playableItems.add(childItem);
                    }
                }
            }

            return playableItems;
        }

        /**
         * Matches the given item and requires it to be available for purchase.
         */
        public boolean matchesAvailableForPurchase(ContentData item) {
            // For a shared_ref, the purchase check applies per child; any other item must match
            // and also be available for purchase.
            if ("shared_ref".equalsIgnoreCase(item.refType)) {
                return matchesSharedRef(item, true);
            }

            return matchesItem(item) && ContentOfferChecker.isAvailableForPurchase(item);
        }

        public List<Recording> getPlayableRecordings(List<String> recordingIds) {
            // A null or empty id list gives an immutable empty list.
            if (StringUtils.isEmpty(recordingIds)) {
                return Collections.emptyList();
            }

            List<Recording> playableRecordings = new ArrayList<>();
            for (String id : recordingIds) {
                Recording recording = RecordingUtils.instance.getRecordingById(id);
                // No program is passed, so out-of-home checks rely on each recording's channel
                // flag.
                if (recording != null && matchesRecording(recording, null)) {
                    playableRecordings.add(recording);
                }
            }

            return playableRecordings;
        }

        public final boolean matchesRecording(Recording item, ProgramData program) {
            // In the home the out-of-home policy is skipped; in both cases the recording must be
            // available.
            if (!inHome && !isRecordingPlayable(item, program)) {
                return false;
            }

            return RecordingUtils.instance.isRecordingAvailable(item);
        }

        /**
         * Returns the program's available recording if this filter matches it, else null.
         */
        public final Recording findNdvrRecording(ProgramData program) {
            // check for an available recording of the program
            String programId = program.id;
            // A recording found by program id is discarded when unavailable, then must still pass
            // this filter's recording rules; otherwise null is returned.
            Recording byProgramRecording = RecordingUtils.instance.getRecordingByProgramId(programId);
            if (byProgramRecording != null) {
                if (!RecordingUtils.instance.isRecordingAvailable(byProgramRecording)) {
                    byProgramRecording = null;
                }
            }

            if (byProgramRecording != null && matchesRecording(byProgramRecording, program)) {
                return byProgramRecording;
            }

            return null;
        }
    }
}
