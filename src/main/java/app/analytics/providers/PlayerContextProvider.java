package app.analytics.providers;

/**
 * Provides the player name, or null when no player info is set.
 */
public class PlayerContextProvider implements com.adobe.primetime.core.ICallback {

	public final com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin plugin;

	/**
	 * <p>Constructor for PlayerContextProvider.</p>
	 *
	 * @param plugin a {@link com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin} object.
	 */
	public PlayerContextProvider(com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin plugin) {
		this.plugin = plugin;
	}

	/** {@inheritDoc} */
	@Override
	public Object call(Object args) {
		final PlayerInfo playerInfo = this.plugin.p;
		// A PlayerInfo whose name was never set yields "", its constructor default, not null.
		final String value = playerInfo != null ? playerInfo.name : null;

		return value;

	}
}
