package app.playback.session;

import android.util.TimingLogger;

import rx.functions.Action1;

/** Action that adds a timing split once the session model is built via the program id */
public final class ProgramSessionSplitter implements Action1<PlaybackSessionModel> {

    private final TimingLogger logger;

    public ProgramSessionSplitter(TimingLogger logger) {
        this.logger = logger;
    }

    /**
     * Ignores the model; the split marks when the session built via the program id arrived.
     */
    @Override
    public final void call(PlaybackSessionModel playbackSessionModel) {
        logger.addSplit("get session model via program id");
    }

}
