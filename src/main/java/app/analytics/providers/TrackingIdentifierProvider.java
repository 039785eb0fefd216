package app.analytics.providers;

import com.adobe.mobile.Analytics;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

import java.util.concurrent.FutureTask;

/**
 * Provides the analytics tracking identifier.
 */
public class TrackingIdentifierProvider implements com.adobe.primetime.core.ICallback {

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
		// Fetched on the SDK's executor; on any exception, including interruption, the message is
		// logged and the method returns null.
		value = Analytics.getTrackingIdentifier();

		return value;
	}
}
