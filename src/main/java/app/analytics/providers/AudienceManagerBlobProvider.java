package app.analytics.providers;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

import com.adobe.mobile.VisitorIDService;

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
		// The map must be a HashMap or the cast throws; a missing "aamb" entry returns null.
		final HashMap<String, Object> values = (HashMap<String, Object>) VisitorIDService.sharedInstance().getAnalyticsParameters();

		final String value = (String) values.get("aamb");

		return value;
	}
}
