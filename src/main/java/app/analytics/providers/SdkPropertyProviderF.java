package app.analytics.providers;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

import com.adobe.mobile.MobileConfig;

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
		// Only checks plugin.q; the value is getMarketingCloudOrganizationId() of the shared MobileConfig.getInstance().
		if (this.plugin.q == null) {
			throw new NullPointerException();
		}
		final String value = MobileConfig.getInstance().getMarketingCloudOrganizationId();

		return value;

	}
}
