/*
 * Holds the state for one playback and, when it is created, picks the position to start from using
 * the saved position for the content.
 */
package app.playback.resolution;

import android.util.TimingLogger;

import com.symerex.client.connect.core.datasources.ContentData;

import app.content.AppUtils;

public class PlaybackTimingState {
    /**
     * The duration comes from startTime for VOD and catch-up content and from the recording's
     * duration for recordings, and is 0 otherwise. When the saved position counts as nearly
     * complete for that duration, playback restarts at 0; otherwise it resumes at the saved
     * position.
     */
    public PlaybackTimingState(final ContentData pMetaData) {
        this.contentData = pMetaData;
        long durationSeconds = 0;
        if (contentData.isVod()) {
            durationSeconds = contentData.startTime.longValue();
        } else if (contentData.isRecording()) {
            durationSeconds =
                    AppUtils.getRecordingDuration(contentData.recording).longValue();
        } else if (contentData.isCatchupEnabled()) {//catchup
            durationSeconds = contentData.startTime.longValue();
        }

        final long savedPosition = AppUtils.getSavedPosition(contentData.contentId);
        this.startOffset = AppUtils.isNearlyComplete(durationSeconds, savedPosition) ? 0 : savedPosition;
    }

    public ContentData contentData;

    public boolean startAllowed = true;

    /**
     * Java runs this -1 initializer before the constructor body, so the constructor's value always
     * replaces it.
     */
    public long startOffset = -1;

    public boolean ended;

    public boolean resumable;

    public boolean seeking;

    public boolean autoplay = false;

    public boolean showControls = true;

    public boolean trackHistory = true;

    public TimingLogger timingLogger;
}
