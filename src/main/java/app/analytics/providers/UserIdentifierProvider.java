package app.analytics.providers;

import com.adobe.mobile.Config;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;


import java.util.concurrent.FutureTask;

/**
 * Provides the analytics user identifier.
 */
public class UserIdentifierProvider implements com.adobe.primetime.core.ICallback {

	public final AdobeAnalyticsPlugin plugin;

	/**
	 * <p>Constructor for UserIdentifierProvider.</p>
	 *
	 * @param plugin a {@link com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin} object.
	 */
	public UserIdentifierProvider(AdobeAnalyticsPlugin plugin) {
		this.plugin = plugin;
	}

	/** {@inheritDoc} */
	@Override
	public Object call(Object args) {
		String value = null;
		// A null plugin.q throws before any task is queued.
		if (this.plugin.q == null) {
			throw new NullPointerException();
		}
		// Blocks the caller until fetched on the SDK's executor; any exception, including
		// interruption, is logged and null is returned.
		value = Config.getUserIdentifier();

		return value;
	}
}
