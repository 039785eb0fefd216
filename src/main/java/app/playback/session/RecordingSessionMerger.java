package app.playback.session;

import android.util.TimingLogger;

import com.symerex.client.rest.data.Recording;

import rx.functions.Func2;

/** Function that merges the session model and recording together, using the provided logger */
public final class RecordingSessionMerger implements Func2<PlaybackSessionModel, Recording, PlaybackSessionModel> {

    private final TimingLogger logger;

    public RecordingSessionMerger(TimingLogger logger) {
        this.logger = logger;
    }

    /**
     * Returns the same model it receives, with recordingContent set when the recording is
     * non-null.
     */
    @Override
    public final PlaybackSessionModel call(PlaybackSessionModel model, Recording recording) {
        return PlaybackSessionProvider.attachRecording(logger, model, recording);
    }

}
