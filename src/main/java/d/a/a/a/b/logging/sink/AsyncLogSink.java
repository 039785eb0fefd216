package d.a.a.a.b.logging.sink;

import app.analytics.LogEvent;
import app.subscribe.ThreadFactoryBase;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AsyncLogSink implements LogEventObserver {

    // A single thread keeps the events in the order they arrive and off the calling thread
    public final Executor executor;

    public AsyncLogSink() {
        // Threads are named after the concrete subclass, for example "CountlySink".
        this.executor = Executors.newSingleThreadExecutor(new ThreadFactoryBase(this.getClass().getSimpleName()));
    }
    public abstract void handle(LogEvent logEvent);

    @Override
    public void onNext(final LogEvent logEvent) {
        // Returns at once. An exception thrown by handle happens on the executor thread and never
        // reaches onError.
        executor.execute(() -> handle(logEvent));
    }
}
