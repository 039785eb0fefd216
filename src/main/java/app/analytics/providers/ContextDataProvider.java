/*
 * Maps a key such as "x.name" to an AdobeAnalyticsPlugin.Domain constant named x. The constant's
 * ordinal then selects one of the plugin maps i, j or k, and the value is read from that map.
 */
package app.analytics.providers;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

/**
 * Looks up a plugin context data value by a "domain.variable" key; "domain.*" returns the whole map.
 */
public class ContextDataProvider implements com.adobe.primetime.core.ICallback {
	public final AdobeAnalyticsPlugin plugin;

	/**
	 * <p>Constructor for ContextDataProvider.</p>
	 *
	 * @param plugin a {@link com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin} object.
	 */
	public ContextDataProvider(final AdobeAnalyticsPlugin plugin) {
		this.plugin = plugin;
	}

	/** {@inheritDoc} */
	@Override
	public Object call(final Object args) {
		final String key = (String) args;
		// For example, "ui.*" splits into "ui" and "*". A key with no dot gives a single part and
		// returns null below.
		final String[] parts = key.split("\\.");

		if (parts.length < 2) {
			return null;
		}

		// Enum.valueOf throws IllegalArgumentException when the first part names no constant.
		final AdobeAnalyticsPlugin.Domain domain = AdobeAnalyticsPlugin.Domain.valueOf(parts[0]);
		// Everything after the first dot is kept, so "a.b.c" looks up "b.c".
		final String variable = key.substring(key.indexOf(".") + 1);
		Object value = null;

		if (domain != null) {
			// Ordinals 0, 1 and 2 read maps i, j and k. Any other constant leaves value null.
			switch (domain.ordinal()) {
				case 0:
					if (variable.equals("*")) {
						value = plugin.i;
					} else if (plugin.i != null && plugin.i.containsKey(variable)) {
						value = plugin.i.get(variable);
					}

					break;
				case 1:
					if (variable.equals("*")) {
						value = plugin.j;
					} else {
						value = plugin.j.get(variable);
					}

					break;
				case 2:
					if (variable.equals("*")) {
						value = plugin.k;
					} else if (plugin.k != null && plugin.k.containsKey(variable)) {
						value = plugin.k.get(variable);
					}

					break;
				default:
			}
		}

		return value;
	}
}
