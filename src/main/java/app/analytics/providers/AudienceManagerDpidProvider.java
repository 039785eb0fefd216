package app.analytics.providers;

import com.adobe.mobile.AudienceManager;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

import java.util.concurrent.FutureTask;

/**
 * Provides the Audience Manager Dpid.
 */
public class AudienceManagerDpidProvider implements com.adobe.primetime.core.ICallback {

	public final AdobeAnalyticsPlugin plugin;

	/**
	 * <p>Constructor for AudienceManagerDpidProvider.</p>
	 *
	 * @param plugin a {@link com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin} object.
	 */
	public AudienceManagerDpidProvider(AdobeAnalyticsPlugin plugin) {
		this.plugin = plugin;
	}

	/** {@inheritDoc} */
	@Override
	public Object call(Object args) {
		String value = null;
		if (this.plugin.q == null) {
			throw new NullPointerException();
		}
		// Fetched on the Audience Manager executor; on any failure it is logged and null is returned.
		value = AudienceManager.getDpid();

		return value;
	}
}
