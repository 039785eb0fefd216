/*
 * Writes everything collected by the shared TimingLogger to the log each time a session model
 * passes through the stream, ignoring the model.
 */
package app.playback.session;

import android.util.TimingLogger;

import rx.functions.Action1;

/** Simple action for dumping timing logger contents */
public final class TimingDumpAction implements Action1<PlaybackSessionModel> {

    private final TimingLogger logger;

    public TimingDumpAction(TimingLogger logger) {
        this.logger = logger;
    }

    @Override
    public final void call(PlaybackSessionModel session) {
        logger.dumpToLog();
    }

}
