package app.base;

/**
 * Fixed int constants. The sequence skips 2132148228 between legacy_authenticator and
 * standalone_badge.
 */
public final class ConfigResourceIds {
	public static final int ga_tracker_es2_config = 2132148224;
	public static final int google_analytics_global_config = 2132148225;
	public static final int google_analytics_tracker_config = 2132148226;
	public static final int legacy_authenticator = 2132148227;
	public static final int standalone_badge = 2132148229;
	public static final int standalone_badge_gravity_bottom_end = 2132148230;
	public static final int standalone_badge_gravity_bottom_start = 2132148231;
	public static final int standalone_badge_gravity_top_start = 2132148232;
	public static final int standalone_badge_offset = 2132148233;
}
