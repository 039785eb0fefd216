package app.playback.session;

import android.support.v4.media.session.MediaSessionCompat;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;

import app.captions.PlaybackAlerts;
import app.media.session.SessionRegistry;
import app.track.model.StringUtils;
import d.a.a.a.b.epg.ChannelItem;
import d.a.a.a.b.epg.ProgramItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model representation of a playback session.<br>
 * Built by the PlaybackSessionProvider class.<br>
 * Session objects only hold content data, no session ids or playback state info.
 */
public class PlaybackSessionModel {

    /** Type of media specified for the session */
    public MediaConstants.MEDIA_TYPE mediaType;

    /** List of playable contents (Live channels, VOD Episodes) */
    public List<ContentData> contents;

    /** Indicator property for playback options used for start over playback */
    public StartOverPlaybackOptionModel startOverOption = null;

    /** Content representation for currently playing program */
    public ContentData programContent;

    /** Content representation for currently playing recording */
    public ContentData recordingContent;

    /** Status flag indicating this model was built from a catchup recording */
    public boolean fromRecording;

    /** Current playlist index */
    public int index;

    /** Indicator method for available next items in playlist */
    public boolean hasNextContent() {
        // Index -1 still counts, since only the next index is checked against size: with three
        // contents, index 1 gives true and index 2 gives false.
        int nextIndex = index + 1;
        return StringUtils.isNotEmpty(contents) && nextIndex >= 0 && nextIndex < contents.size();
    }

    /** Wraps the program in a ProgramItem, if available */
    public ProgramItem getProgramModel() {
        return programContent != null ? new ProgramItem(programContent.program) : null;
    }

    /** Retrieves the Recording from ContentData, if possible */
    public Recording getRecording() {
        return recordingContent != null ? recordingContent.recording : null;
    }

    /** Retrieves the Program associated with this session. */
    public ProgramData getProgramData() {
        if (programContent != null && programContent.program != null) {
            return programContent.program;
        } else {
            return null;
        }
    }

    /**
     * Gets the playback position in milliseconds for the session of the passed token.
     */
    public static long getSeekPositionMillis(MediaSessionCompat.Token token) {
        // The position is scaled by 1000 into milliseconds, so 42 becomes 42000.
        return PlaybackAlerts.getPlaybackPosition(SessionRegistry.INSTANCE.findSession(token)) * 1000L;
    }

    /**
     * Retrieves the id of currently playing content
     * @return id of current content
     */
    public String getCurrentContentId() {
        // Needs a non-empty contents list; otherwise getCurrentContent returns null and this
        // throws.
        return getCurrentContent().contentId;
    }

    /**
     * Compiler-nice accessor for current content.<br>
     * May hold null data if contents list isn't prepared.
     */
    public ContentData getCurrentContent() {
        // A non-empty list must have index within its bounds; a null or empty list yields null.
        return StringUtils.isNotEmpty(contents) ? contents.get(index) : null;
    }


    /**
     * Sessions built from a catchup recording play the program content; all others play the list
     * entry at index.
     */
    public ContentData getPlaybackContent() {
        return fromRecording ? programContent : getCurrentContent();
    }

    /** Checks whether the session can be played, depending on its media type */
    public boolean isPlayable() {
        // mediaType must be set first; a null value throws from the switch.
        switch (mediaType) {
            case LIVE:
                ContentData liveContent = getCurrentContent();
                if (liveContent != null && liveContent.channelInfo != null && liveContent.channelInfo.channelData != null) // Underpinnings in place for live player
                {
                    // A live channel plays only with timeshift, or when its program offers catchup
                    // or startover.
                    return liveContent.channelInfo.timeshiftEnabled || isCatchupOrStartOver();
                }
                return false;
            case EXTERNAL_URL:
                return false;
            default:
                return true;
        }
    }

    /**
     * Check if current content on stream is Catchup(recordable) or supporting startover.
     * @return Indicator for Catchup or startover content.
     */
    public boolean isCatchupOrStartOver() {
        ContentData program = programContent;
        // Only live sessions qualify; recording sessions return false whatever the program flags
        // say.
        return mediaType == MediaConstants.MEDIA_TYPE.LIVE && program != null && program.program != null
                && (program.program.is_catchup_enabled || program.program.is_startover_enabled);
    }

    /**
     * Returns true if the passed channel is timeshifted and the current program supports neither startover nor catchup
     * @param channel the channel to check.
     * @return Indicator for resumable live content.
     */
    public final boolean isResumable(ChannelItem channel) {
        // A channel with timeshift enabled but a duration of 0 still returns false.
        return getProgramData() != null
                && channel != null
                && !getProgramData().is_startover_enabled
                && !getProgramData().is_catchup_enabled
                && channel.timeshiftEnabled
                && channel.timeshiftDuration > 0L;
    }

    /**
     * Live content can fast-forward unless its channel restricts it with NO_FF. As for recordings,
     * missing channel data allows it and a missing restrictions list blocks it.
     */
    public boolean canFastForward() {
        ContentData content = getCurrentContent();
        if (content == null || content.channelInfo == null || content.channelInfo.channelData == null) {
            return true;
        }
        List<String> restrictions = content.channelInfo.channelData.playback_restrictions;
        return restrictions != null && !restrictions.contains("NO_FF");
    }

    /**
     * Pass-through setter for content list property
     */
    public void setContentList(List<ContentData> contents) {
        // The caller's list is kept by reference, not copied.
        this.contents = contents;
        if (!StringUtils.isEmpty(contents)) {
            // the collected ids are not used further
            List<String> contentIds = new ArrayList<>();
            for (ContentData content : this.contents) {
                if (StringUtils.isNotEmpty(content.contentId)) {
                    contentIds.add(content.contentId);
                }
            }
        }
    }

}
