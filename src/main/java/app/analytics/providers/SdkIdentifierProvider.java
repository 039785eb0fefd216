package app.analytics.providers;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

import com.adobe.mobile.Visitor;

/**
 * Provides the identifier reported by the SDK.
 */
public class SdkIdentifierProvider implements com.adobe.primetime.core.ICallback {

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
		// plugin.q is only null-checked; the identifier itself comes from Visitor.getMarketingCloudId().
		if (this.plugin.q == null) {
			throw new NullPointerException();
		}
		final String value = Visitor.getMarketingCloudId();

		return value;
	}
}
