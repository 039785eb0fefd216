/*
 * RxJava Action0 that, when called, writes the wrapped TimingLogger's timings to the log through
 * dumpToLog, and does nothing when the logger is null.
 */
package app.media.session;

import android.util.TimingLogger;

import rx.functions.Action0;

public final class TimingDumper implements Action0 {

    private final TimingLogger timingLogger;

    public TimingDumper (final TimingLogger timingLogger) {
        this.timingLogger = timingLogger;
    }

    @Override
    public final void call() {
        if (this.timingLogger != null) this.timingLogger.dumpToLog();
    }
}
