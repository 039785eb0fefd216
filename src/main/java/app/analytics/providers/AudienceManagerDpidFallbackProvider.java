package app.analytics.providers;

import com.adobe.mobile.StaticMethods;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

import java.util.concurrent.FutureTask;

/**
 * Provides a further Audience Manager identifier.
 */
public class AudienceManagerDpidFallbackProvider implements d.b.b.a.b {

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
		// Fetch the value on the Audience Manager executor and wait for the result.
		FutureTask task = new FutureTask<>(new d.b.a.j());
		// Same executor as the Dpid provider, and the same log message, so failures from the two
		// look alike.
		StaticMethods.h().execute(task);
		try {
			// Blocks until done; any exception is logged and the result is null.
			value = (String) task.get();
		} catch (Exception e) {
			StaticMethods.b("Audience Manager - Unable to get Dpid (%s)", e.getMessage());
		}

		return value;
	}
}
