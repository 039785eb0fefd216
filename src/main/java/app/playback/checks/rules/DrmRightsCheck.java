/*
 * Decides whether the content's DRM rights permit playback. It looks for a "play" entry, or a
 * "catchup" entry for catch-up recordings, in the rights list that fits the content's data type.
 * Each branch fails when the data it needs is null. Data types outside the four handled pass,
 * because the result starts as true. The check is non-blocking, so a false result becomes a
 * PlaybackException of type 4 with no fallback.
 */
package app.playback.checks.rules;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;

import d.a.a.a.b.epg.ChannelItem;

import app.analytics.RemoteLogHub;
import app.content.AppUtils;

import rx.Observable;

public class DrmRightsCheck implements CheckRule{
    public ContentData content;

    public DrmRightsCheck(ContentData content) {
        this.content = content;
    }

    /**
     * check drm rights
     */
    @Override
    public Observable<Boolean> evaluate() {
        // Stays true for any data type not matched below.
        Boolean result = true;

        ((RemoteLogHub.PlaybackLogger) RemoteLogHub.playbackLogger()).log("Screen rights check");

        if (content.dataType == ContentData.Type.CHANNEL) {
            result = content.channelInfo == null
                ? false
                : AppUtils.matchesListEntry("play", content.channelInfo.drmRights);
        } else if (content.dataType == ContentData.Type.PROGRAM) {
            result = content.program == null
                ? false
                : AppUtils.matchesListEntry("play", content.program.drm_rights);
        } else if (content.dataType == ContentData.Type.INDIVIDUAL_RECORDING) {
            if (content.recording == null) {
                // A recording without recording data cannot be judged, so it fails.
                result = false;
            } else if (content.isCatchupEnabled()) {
                // check whether channel allows catchup
                ChannelItem channel = AppManager.coreComponent.getPlaybackManager().getChannelById(content.recording.channel_id);
                // Catch-up recordings are judged by the channel's rights, looked up by the
                // recording's channel id. An unknown channel fails.
                result = channel == null
                    ? false
                    : AppUtils.matchesListEntry("catchup", channel.drmRights);
            } else {
                // check whether recording allows playback
                result = content.program == null
                    ? false
                    : AppUtils.matchesListEntry("play", content.program.drm_rights);
            }
        } else if (content.dataType == ContentData.Type.VOD) {
            // For VOD, a missing vod object fails; otherwise its drm_rights must hold a "play"
            // entry.
            result = content.vod == null
                ? false
                : AppUtils.matchesListEntry("play", content.vod.drm_rights);
        }

        // Emits one value synchronously, which is what runCheck's toSingle takes.
        return Observable.just(result);
    }

    @Override
    public Observable<Boolean> evaluateFallback() {
        return Observable.just(false);
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public int getType() {
        return 4;
    }
}
