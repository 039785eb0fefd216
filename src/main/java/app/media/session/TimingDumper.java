package app.media.session;

import android.util.TimingLogger;

import c0.e0.a;

public final class TimingDumper implements a {

    private final TimingLogger timingLogger;

    public TimingDumper (final TimingLogger timingLogger) {
        this.timingLogger = timingLogger;
    }

    @Override
    public final void call() {
        // A null logger makes this a no-op. Otherwise it writes the collected splits to the log.
        if (this.timingLogger != null) this.timingLogger.dumpToLog();
    }
}
