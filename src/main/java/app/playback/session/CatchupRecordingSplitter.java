package app.playback.session;

import android.util.TimingLogger;

import rx.functions.Action1;

import com.symerex.client.rest.data.Recording;

/** Action that adds a timing split once the catchup recording is fetched */
public final class CatchupRecordingSplitter implements Action1<Recording> {

    private final TimingLogger logger;

    public CatchupRecordingSplitter(TimingLogger logger) {
        this.logger = logger;
    }

    /**
     * Ignores the recording; the split only marks when the catchup fetch emitted.
     */
    @Override
    public final void call(Recording recording) {
        logger.addSplit("fetch catchup recording");
    }

}
