package app.media.session;

import android.util.TimingLogger;

import com.symerex.client.connect.core.media.PlayableParams;

public class PlaybackOptions {
    /**
     * Every new instance starts with these defaults, including the options built for URI playback.
     */
    public boolean autoPlay = true;
    public boolean reportStats = true;
    public boolean forceLive = false;
    public boolean allowFallback = true;
    public boolean sessionTracking = true;
    public float playbackSpeed = 1.0f;
    public String preferredNetwork = null;
    public PlayableParams.PreferredDecoder preferredDecoder = PlayableParams.PreferredDecoder.HARDWARE;
    public boolean resumeAfterError = false;
    public boolean startOver = false;
    public boolean showControls = true;
    /**
     * Null unless the caller sets one.
     */
    public TimingLogger timingLogger;

    /**
     * Defaults to false.
     */
    public boolean started;
    /** Session metadata is refreshed after loading unless turned off (buildOptions). */
    public boolean updateMetadata = true;
    public boolean autoStart = true;
    public boolean forceStart = false;
    public boolean initialized = true;
    public boolean enabled = true;
    /** Media ids handed to the player builder; null unless set. */
    public String mediaId;
    public String alternateMediaId;
    public boolean startNow = false;
    public boolean reuseSession = false;
    /** Keeps the pending callback of the previous request (recording-to-live switch). */
    public boolean keepPendingListener = false;
    /** Skips the pre-playback rule checks (PlaybackChecker). */
    public boolean skipChecks = false;
}
