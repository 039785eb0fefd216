package app.analytics.providers;

import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides a set of ContextData values requested by the user mapped from key to value.
 */
public class ContextDataMapProvider implements com.adobe.primetime.core.ICallback {

	/**
	 * The plugin argument is not stored; lookups use only this map of named providers.
	 */
	public final Map providers;

	/**
	 * <p>Constructor for ContextDataMapProvider.</p>
	 *
	 * @param plugin a {@link com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin} object.
	 * @param providers a {@link java.util.Map} object.
	 */
	public ContextDataMapProvider(final AdobeAnalyticsPlugin plugin, final Map providers) {
		this.providers = providers;
	}

	/** {@inheritDoc} */
	@Override
	public Object call(final Object args) {
		final ArrayList<String> keys = (ArrayList<String>) args;

		// A null or empty key list yields null, not an empty map.
		if (keys == null || keys.size() == 0) {
			return null;
		}
		final HashMap values = new HashMap();

		for (final String key : keys) {
			// Keys starting with "meta." are resolved by the "meta" provider
			if (key.startsWith("meta.")) {
				// "meta.title" splits into "" and "title"; parts[1] goes to the "meta" provider.
				final String[] parts = key.split("meta\\.");

				final com.adobe.primetime.core.ICallback provider = (com.adobe.primetime.core.ICallback) providers.get("meta");
				final Object value = provider.call(parts[1]);
				values.put(key, value);
			} else {
				if (!providers.containsKey(key)) {
					// Unknown keys still appear in the result, mapped to null.
					values.put(key, null);
				} else {
					final com.adobe.primetime.core.ICallback provider = (com.adobe.primetime.core.ICallback) providers.get(key);
					// Each provider receives this object as its argument.
					values.put(key, provider.call(this));
				}
			}
		}
		return values;
	}
}
