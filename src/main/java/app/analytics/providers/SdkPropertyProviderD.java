package app.analytics.providers;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;


/**
 * Provides a property of the shared SDK instance.
 */
public class SdkPropertyProviderD implements com.adobe.primetime.core.ICallback {

	public final AdobeAnalyticsPlugin plugin;

	/**
	 * <p>Constructor for SdkPropertyProviderD.</p>
	 *
	 * @param plugin a {@link com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin} object.
	 */
	public SdkPropertyProviderD(AdobeAnalyticsPlugin plugin) {
		this.plugin = plugin;
	}

	/** {@inheritDoc} */
	@Override
	public Object call(Object args) {
		// Only checks plugin.q; the value is analytics.server of the shipped ADBMobileConfig.json.
		if (this.plugin.q == null) {
			throw new NullPointerException();
		}
		final String value = AdobeSdkValues.configString("analytics", "server");

		return value;

	}
}
