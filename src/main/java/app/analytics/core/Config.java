package app.analytics.core;

public class Config {

	/**
	 * Field offline
	 */
	public boolean offline;

	/**
	 * <p>Constructor for Config.</p>
	 */
	public Config() {
		// Online by default, so configure() calls backend.disable() unless offline is set.
		offline = false;
	}
}
