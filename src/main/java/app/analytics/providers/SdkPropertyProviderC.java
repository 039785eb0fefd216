package app.analytics.providers;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

import d.b.a.x0;

/**
 * Provides a property of the shared SDK instance.
 */
public class SdkPropertyProviderC implements d.b.b.a.b {

	public final AdobeAnalyticsPlugin plugin;

	/**
	 * <p>Constructor for SdkPropertyProviderC.</p>
	 *
	 * @param plugin a {@link com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin} object.
	 */
	public SdkPropertyProviderC(AdobeAnalyticsPlugin plugin) {
		this.plugin = plugin;
	}

	/** {@inheritDoc} */
	@Override
	public Object call(Object args) {
		// Only checks plugin.q; the value is field c of the shared x0.j() instance.
		if (this.plugin.q == null) {
			throw new NullPointerException();
		}
		final String value = x0.j().c;

		return value;

	}
}
