package app.analytics.providers;

import com.adobe.mobile.AudienceManager;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

import java.util.concurrent.FutureTask;

/**
 * Provides a further Audience Manager identifier.
 */
public class AudienceManagerDpidFallbackProvider implements com.adobe.primetime.core.ICallback {

	public final AdobeAnalyticsPlugin plugin;

	/**
	 * <p>Constructor for AudienceManagerDpidFallbackProvider.</p>
	 *
	 * @param plugin a {@link com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin} object.
	 */
	public AudienceManagerDpidFallbackProvider(AdobeAnalyticsPlugin plugin) {
		this.plugin = plugin;
	}

	/** {@inheritDoc} */
	@Override
	public Object call(Object args) {
		String value = null;
		if (this.plugin.q == null) {
			throw new NullPointerException();
		}
		// Same executor as the Dpid provider, and the same log message, so failures from the two
		// look alike; on any failure the result is null.
		value = AudienceManager.getDpuuid();

		return value;
	}
}
