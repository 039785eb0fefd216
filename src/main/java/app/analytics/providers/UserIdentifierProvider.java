package app.analytics.providers;

import com.adobe.mobile.StaticMethods;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

import d.b.a.t_2;

import java.util.concurrent.FutureTask;

/**
 * Provides the analytics user identifier.
 */
public class UserIdentifierProvider implements d.b.b.a.b {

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
		// Fetch the value on the SDK's executor and wait for the result.
		FutureTask task = new FutureTask<>(new t_2());
		StaticMethods.c().execute(task);
		try {
			// Blocks the caller until the task ends; any exception, including interruption, is
			// logged and null is returned.
			value = (String) task.get();
		} catch (Exception e) {
			StaticMethods.b("Analytics - Unable to get UserIdentifier (%s)", e.getMessage());
		}

		return value;
	}
}
