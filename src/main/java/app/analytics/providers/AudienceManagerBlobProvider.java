package app.analytics.providers;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;


import java.util.HashMap;

/**
 * Provides the Audience Manager blob ("aamb").
 */
public class AudienceManagerBlobProvider implements com.adobe.primetime.core.ICallback {

	public final AdobeAnalyticsPlugin plugin;

	/**
	 * <p>Constructor for AudienceManagerBlobProvider.</p>
	 *
	 * @param plugin a {@link com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin} object.
	 */
	public AudienceManagerBlobProvider(AdobeAnalyticsPlugin plugin) {
		this.plugin = plugin;
	}

	/** {@inheritDoc} */
	@Override
	public Object call(Object args) {
		if (this.plugin.q == null) {
			throw new NullPointerException();
		}
		// The value the visitor ID service stored at its last sync; null before the first one.

		final String value = AdobeSdkValues.visitorValue(AdobeSdkValues.KEY_BLOB);

		return value;
	}
}
