package app.analytics.providers;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;


/**
 * Provides a property of the shared SDK instance.
 */
public class SdkPropertyProviderF implements com.adobe.primetime.core.ICallback {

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
		// Only checks plugin.q; the value is marketingCloud.org of the shipped ADBMobileConfig.json.
		if (this.plugin.q == null) {
			throw new NullPointerException();
		}
		final String value = AdobeSdkValues.configString("marketingCloud", "org");

		return value;

	}
}
