package app.analytics.providers;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

import com.adobe.mobile.MobileConfig;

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
		// Only checks plugin.q; the value is getReportSuiteIds() of the shared MobileConfig.getInstance().
		if (this.plugin.q == null) {
			throw new NullPointerException();
		}
		final String value = MobileConfig.getInstance().getReportSuiteIds();

		return value;

	}
}
