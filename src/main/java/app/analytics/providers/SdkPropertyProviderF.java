package app.analytics.providers;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

import d.b.a.x0;

/**
 * Provides a property of the shared SDK instance.
 */
public class SdkPropertyProviderF implements d.b.b.a.b {

	public final AdobeAnalyticsPlugin plugin;

	/**
	 * <p>Constructor for SdkPropertyProviderF.</p>
	 *
	 * @param plugin a {@link com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin} object.
	 */
	public SdkPropertyProviderF(AdobeAnalyticsPlugin plugin) {
		this.plugin = plugin;
	}

	/** {@inheritDoc} */
	@Override
	public Object call(Object args) {
		// Only checks plugin.q; the value is field f of the shared x0.j() instance.
		if (this.plugin.q == null) {
			throw new NullPointerException();
		}
		final String value = x0.j().f;

		return value;

	}
}
