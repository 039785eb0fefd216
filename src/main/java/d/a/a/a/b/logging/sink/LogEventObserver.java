package d.a.a.a.b.logging.sink;

import app.analytics.LogEvent;

import c0.q_2;

/**
 * Convenience interface for log payload to implement sink inheriting Rx Observer interface
 */
public interface LogEventObserver extends q_2<LogEvent> {
}
