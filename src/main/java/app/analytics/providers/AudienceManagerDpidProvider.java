package app.analytics.providers;

import com.adobe.mobile.StaticMethods;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

import java.util.concurrent.FutureTask;

/**
 * Provides the Audience Manager Dpid.
 */
public class AudienceManagerDpidProvider implements d.b.b.a.b {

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
		// Fetch the value on the Audience Manager executor and wait for the result.
		FutureTask task = new FutureTask<>(new d.b.a.k());
		// Runs on StaticMethods.h(), not the c() executor the analytics identifier providers use.
		StaticMethods.h().execute(task);
		try {
			// Blocks until done; any exception, including interruption, is logged and null is
			// returned.
			value = (String) task.get();
		} catch (Exception e) {
			StaticMethods.b("Audience Manager - Unable to get Dpid (%s)", e.getMessage());
		}

		return value;
	}
}
