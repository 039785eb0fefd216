package app.analytics.core;

/**
 * Object used to expose SDK version information.
 */
public final class VersionInfo {

	/** Constant <code>versionCode=4</code> */
	public static final Integer versionCode = 4;

	/**
	 * Method getVersion.
	 *
	 * @return a {@link java.lang.String} object.
	 */
	public static String getVersion() {
		// Fixed string, not derived from versionCode.
		return "android-2.2.0.201-eac555";
	}
}
