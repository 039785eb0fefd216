package app.analytics.providers;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;


/**
 * Provides a property of the shared SDK instance.
 */
public class SdkPropertyProviderC implements com.adobe.primetime.core.ICallback {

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
		// Only checks plugin.q; the value is analytics.rsids of the shipped ADBMobileConfig.json.
		if (this.plugin.q == null) {
			throw new NullPointerException();
		}
		final String value = AdobeSdkValues.configString("analytics", "rsids");

		return value;

	}
}
