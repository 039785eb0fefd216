package app.analytics.core;

/**
 * {@link Object} with two fields, a {@link String} key and {@link String} value
 */
public final class KeyValue {
	/**
	 * Both fields are final and set only by the constructor; either may be null.
	 */
	public final String key;
	public final String value;

	/**
	 * {@link KeyValue} constructor
	 * @param key {@link String} key
	 * @param value {@link String} value
	 */
	public KeyValue(final String key, final String value){
		this.key = key;
		this.value = value;
	}
}
