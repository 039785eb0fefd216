package app.analytics.providers;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

import d.b.a.t1;

import java.util.HashMap;

/**
 * Provides the Audience Manager location hint ("aamlh").
 */
public class AudienceManagerLocationHintProvider implements d.b.b.a.b {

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
		// The map must be a HashMap or the cast throws; a missing "aamlh" entry gives null.
		final HashMap<String, Object> values = (HashMap<String, Object>) t1.c().a();
		final String value = (String) values.get("aamlh");

		return value;
	}
}
