package app.analytics.providers;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;


import java.util.HashMap;

/**
 * Provides the Audience Manager location hint ("aamlh").
 */
public class AudienceManagerLocationHintProvider implements com.adobe.primetime.core.ICallback {

	public final AdobeAnalyticsPlugin plugin;

	/**
	 * <p>Constructor for AudienceManagerLocationHintProvider.</p>
	 *
	 * @param plugin a {@link com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin} object.
	 */
	public AudienceManagerLocationHintProvider(AdobeAnalyticsPlugin plugin) {
		this.plugin = plugin;
	}
	/** {@inheritDoc} */
	@Override
	public Object call(Object args) {
		if (this.plugin.q == null) {
			throw new NullPointerException();
		}
		// The value the visitor ID service stored at its last sync; null before the first one.
		final String value = AdobeSdkValues.visitorValue(AdobeSdkValues.KEY_LOCATION_HINT);

		return value;
	}
}
