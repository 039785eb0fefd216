package app.analytics.providers;

import com.adobe.mobile.StaticMethods;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

import java.util.concurrent.FutureTask;

/**
 * Provides the analytics tracking identifier.
 */
public class TrackingIdentifierProvider implements d.b.b.a.b {

	public final AdobeAnalyticsPlugin plugin;

	/**
	 * <p>Constructor for TrackingIdentifierProvider.</p>
	 *
	 * @param plugin a {@link com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin} object.
	 */
	public TrackingIdentifierProvider(AdobeAnalyticsPlugin plugin) {
		this.plugin = plugin;
	}

	/** {@inheritDoc} */
	@Override
	public Object call(Object args) {
		String value = null;
		// A null plugin.q throws NullPointerException before anything is queued.
		if (this.plugin.q == null) {
			throw new NullPointerException();
		}
		// Fetch the value on the SDK's executor and wait for the result.
		FutureTask task = new FutureTask<>(new d.b.a.d_2());
		StaticMethods.c().execute(task);
		try {
			// Waits on the task; on any exception, including interruption, the message is logged
			// and the method returns null.
			value = (String) task.get();
		} catch (Exception e) {
			StaticMethods.b("Analytics - Unable to get TrackingIdentifier (%s)", e.getMessage());
		}

		return value;
	}
}
