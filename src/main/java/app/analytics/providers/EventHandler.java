package app.analytics.providers;

import app.analytics.core.KeyValue;

/**
 * Receives {@link KeyValue} updates; this implementation always throws.
 */
public class EventHandler {
    public void handle(KeyValue obj) {
		// Every call throws, whatever the argument, including null.
		throw new NullPointerException();
	}
}
