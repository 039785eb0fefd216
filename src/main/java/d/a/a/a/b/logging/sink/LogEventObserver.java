package d.a.a.a.b.logging.sink;

import app.analytics.LogEvent;

import rx.Observer;

/**
 * Convenience interface for log payload to implement sink inheriting Rx Observer interface
 */
public interface LogEventObserver extends Observer<LogEvent> {
}
