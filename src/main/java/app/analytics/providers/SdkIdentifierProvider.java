package app.analytics.providers;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

import d.b.a.t1;

/**
 * Provides the identifier reported by the SDK.
 */
public class SdkIdentifierProvider implements d.b.b.a.b {

	public final AdobeAnalyticsPlugin plugin;

	/**
	 * <p>Constructor for SdkIdentifierProvider.</p>
	 *
	 * @param plugin a {@link com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin} object.
	 */
	public SdkIdentifierProvider(AdobeAnalyticsPlugin plugin) {
		this.plugin = plugin;
	}

	/** {@inheritDoc} */
	@Override
	public Object call(Object args) {
		// plugin.q is only null-checked; the identifier itself comes from t1.c().b().
		if (this.plugin.q == null) {
			throw new NullPointerException();
		}
		final String value = t1.c().b();

		return value;
	}
}
