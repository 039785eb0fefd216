/*
 * Adapts the ExoPlayer AnalyticsListener callbacks to Exo2Player's own methods. Each override
 * drops the EventTime argument and forwards the remaining arguments to the owner unchanged. Only
 * audio and video renderer events are overridden here; every other analytics event falls to the
 * interface's default methods and is not forwarded.
 */
package app.player.exo2;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;

/**
 * Hands the player's audio and video renderer events to Exo2Player, which registered for them as
 * audio/video debug listener on older ExoPlayer versions.
 */
public final class AnalyticsBridge implements AnalyticsListener {
    /**
     * The player that receives every forwarded event; the bridge keeps no other state.
     */
    private final Exo2Player owner;

    public AnalyticsBridge(Exo2Player owner) {
        this.owner = owner;
    }

    @Override
    public void onAudioEnabled(EventTime eventTime, DecoderCounters counters) {
        owner.onAudioEnabled(counters);
    }

    @Override
    public void onAudioDisabled(EventTime eventTime, DecoderCounters counters) {
        owner.onAudioDisabled(counters);
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        owner.onAudioDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format) {
        owner.onAudioInputFormatChanged(format);
    }

    @Override
    public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        owner.onAudioUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
    }

    @Override
    public void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {
        // The session id event goes to onAudioSessionId, which is named differently on the owner.
        owner.onAudioSessionId(audioSessionId);
    }

    @Override
    public void onVideoEnabled(EventTime eventTime, DecoderCounters counters) {
        owner.onVideoEnabled(counters);
    }

    @Override
    public void onVideoDisabled(EventTime eventTime, DecoderCounters counters) {
        owner.onVideoDisabled(counters);
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        owner.onVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format) {
        owner.onVideoInputFormatChanged(format);
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
        // The dropped-frame count and the elapsed milliseconds pass through exactly as the player
        // reports them.
        owner.onDroppedFrames(droppedFrames, elapsedMs);
    }

    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
        // The rendered output object is passed on untyped, together with the render time in
        // milliseconds.
        owner.onRenderedFirstFrame(output, renderTimeMs);
    }
}
