/*
 * Each getter returns an override value or null, and null means no override applies. init must run
 * first: it stores the application context and a preferences reader, decides once whether
 * overrides are ignored, and hands the token TTL getters to the shared Overrides object. The
 * nested classes group getters by feature. Most first read a master enable flag and return null
 * unless it is TRUE, then read the real key through the typed readers at the bottom, all of which
 * return null while overrides are ignored. The append helpers format present values into a text
 * summary.
 */
package app.settings;

import android.content.Context;
import android.content.pm.PackageManager;

import com.symerex.client.auth.data.Overrides;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.base.AppStrings;
import app.base.PreferencesReader;
import app.analytics.RemoteLogHub;
import app.track.model.StringUtils;
import app.util.TextBuilders;

// Reads developer setting overrides from the preferences.

public class AppConfigOverrides {

    /**
     * Set by init. Every reader dereferences it, so calling a getter before init fails.
     */
    public static PreferencesReader preferences;

    /**
     * Application context from init, used to resolve string resource ids into preference key
     * names.
     */
    public static Context context;

    /**
     * Computed once in init; later changes to the companion check or the gating preferences have
     * no effect until init runs again.
     */
    public static boolean overridesIgnored;

    /**
     * The hide value applies only when its own enable flag is TRUE; a FALSE or unset enable flag
     * gives null.
     */
    public static class RecommendationOverrides {

        public static Boolean getHideRecommendationOnDetailsScreen() {
            Boolean enabled = getBooleanOverride(AppStrings.pref_hide_recommendation_on_details_screen_overrides_enabled);
            return Boolean.TRUE.equals(enabled) ? getBooleanOverride(AppStrings.pref_hide_recommendation_on_details_screen) : null;
        }
    }

    public static class SchedulingOverrides {

        /**
         * Same gating as the recommendation override: the support value is read only while its
         * enable flag is TRUE.
         */
        public static Boolean getScheduledRecordingApiSupport() {
            Boolean enabled = getBooleanOverride(AppStrings.pref_scheduled_recording_api_overrides_enabled);
            return Boolean.TRUE.equals(enabled) ? getBooleanOverride(AppStrings.pref_enable_scheduled_recording_api_support) : null;
        }
    }

    public static class StandbyOverrides {

        /**
         * A stored 0 counts as no override, as does an unset or unparsable value. Example: "30"
         * gives 30, and "0" gives null.
         */
        public static Integer getStandbyDelay() {
            Boolean enabled = getStandbyScreenEnabled();
            Integer result = null;
            if (Boolean.TRUE.equals(enabled)) {
                result = getIntOverride(AppStrings.pref_standby_delay_key);
            }
            return result == null || result == 0 ? null : result;
        }

        /**
         * Same gating and zero rule as getStandbyDelay, applied to the UI timeout key.
         */
        public static Integer getStandbyUiTimeout() {
            Boolean enabled = getStandbyScreenEnabled();
            Integer result = null;
            if (Boolean.TRUE.equals(enabled)) {
                result = getIntOverride(AppStrings.pref_standby_ui_timeout_sec);
            }
            return result == null || result == 0 ? null : result;
        }

        public static Boolean getStandbyScreenEnabled() {
            return getBooleanOverride(AppStrings.pref_standby_screen_overrides_enabled);
        }

    }

    /**
     * Ungated: each TTL comes straight from its key. init hands these getters to Overrides.
     */
    public static class IdmTokenOverrides {

        public static Integer getIdmAccessTokenTtl() {
            return getIntOverride(AppStrings.pref_idm_access_token_ttl);
        }

        public static Integer getIdmRefreshTokenTtl() {
            return getIntOverride(AppStrings.pref_idm_refresh_token_ttl);
        }

        public static Integer getMobiAccessTokenTtl() {
            return getIntOverride(AppStrings.pref_mobi_access_token_ttl);
        }

        public static Integer getMobiRefreshTokenTtl() {
            return getIntOverride(AppStrings.pref_mobi_refresh_token_ttl);
        }
    }

    public static class StethoOverrides {

        public static Boolean getStethoDisabled() {
            return getBooleanOverride(AppStrings.pref_config_disable_stetho);
        }

    }

    public static class OohOverrides {

        /**
         * Each out-of-home getter except getVideoDiag has its own enable flag, checked before the
         * value key is read.
         */
        public static Boolean getPlayRecordingsOoh() {
            Boolean enabled = getBooleanOverride(AppStrings.pref_enable_recording_ooh_overrides);
            return Boolean.TRUE.equals(enabled) ? getBooleanOverride(AppStrings.pref_enable_play_recordings_ooh) : null;
        }

        public static Boolean getPlayVodOoh() {
            Boolean enabled = getBooleanOverride(AppStrings.pref_enable_vod_ooh_overrides);
            return Boolean.TRUE.equals(enabled) ? getBooleanOverride(AppStrings.pref_enable_play_vod_ooh) : null;
        }

        public static Boolean getStreamIpCheck() {
            Boolean enabled = getBooleanOverride(AppStrings.pref_enable_stream_ip_check_overrides);
            return Boolean.TRUE.equals(enabled) ? getBooleanOverride(AppStrings.pref_enable_stream_ip_check) : null;
        }

        public static Boolean getVideoDiag() {
            return getBooleanOverride(AppStrings.pref_config_video_diag);
        }

    }

    public static class InHomeOverrides {

        /**
         * The startup state and refresh timeout are both gated on getInHome being TRUE, while
         * getEnabledInHomeCheck uses a separate feature flag.
         */
        public static Boolean getInHomeStartupState() {
            Boolean inHome = getInHome();
            return Boolean.TRUE.equals(inHome) ? getBooleanOverride(AppStrings.pref_config_inhome_startup_state) : null;
        }

        public static Integer getInHomeRefreshTimeoutSec() {
            Boolean inHome = getInHome();
            return Boolean.TRUE.equals(inHome) ? getIntOverride(AppStrings.pref_config_inhome_refresh_timeout_sec) : null;
        }

        public static Boolean getEnabledInHomeCheck() {
            Boolean enabled = getBooleanOverride(AppStrings.pref_config_ih_ooh_feature_override);
            return Boolean.TRUE.equals(enabled) ? getBooleanOverride(AppStrings.pref_config_enabled_inhome_check) : null;
        }

        public static Boolean getInHome() {
            return getBooleanOverride(AppStrings.pref_config_inhome);
        }

    }

    /**
     * Gating forms a chain. The detection override gates getDynamicLocationCheck and
     * getLocationEnabled; the first gates poll time, zip code and mock-invalid-zip, and the second
     * gates latitude and longitude. Example: detection TRUE with dynamic check FALSE gives a null
     * zip code even when one is stored.
     */
    public static class LocationOverrides {

        public static Boolean getDynamicLocationCheck() {
            Boolean locationDetectionEnabled = getLocationDetectionOverride();
            return Boolean.TRUE.equals(locationDetectionEnabled) ? getBooleanOverride(AppStrings.pref_config_dynamic_location_check) : null;
        }

        public static String getLocationLatitude() {
            Boolean enabled = getLocationEnabled();
            return Boolean.TRUE.equals(enabled) ? getStringOverride(AppStrings.pref_config_location_latitude) : null;
        }

        public static String getLocationLongitude() {
            Boolean enabled = getLocationEnabled();
            return Boolean.TRUE.equals(enabled) ? getStringOverride(AppStrings.pref_config_location_longitude) : null;
        }

        public static String getLocationPollTime() {
            Boolean dynamicLocationEnabled = getDynamicLocationCheck();
            return Boolean.TRUE.equals(dynamicLocationEnabled) ? getStringOverride(AppStrings.pref_config_location_detection_poll_time) : null;
        }

        public static String getOverrideZipCode() {
            Boolean dynamicLocationEnabled = getDynamicLocationCheck();
            return Boolean.TRUE.equals(dynamicLocationEnabled) ? getStringOverride(AppStrings.pref_config_override_zip_code) : null;
        }

        public static Boolean getLocationDetectionOverride() {
            return getBooleanOverride(AppStrings.pref_config_location_detection_override);
        }

        public static Boolean getMockInvalidZip() {
            Boolean dynamicLocationEnabled = getDynamicLocationCheck();
            return Boolean.TRUE.equals(dynamicLocationEnabled) ? getBooleanOverride(AppStrings.pref_config_location_detection_mock_invalid_zip) : null;
        }

        public static Boolean getLocationEnabled() {
            Boolean enabled = getLocationDetectionOverride();
            return Boolean.TRUE.equals(enabled) ? getBooleanOverride(AppStrings.pref_config_location) : null;
        }

    }

    public static class EmptyOverrides {

    }

    public static class PromotizrOverrides {

        /**
         * The "No Override" choice is treated like an unset value.
         */
        public static String getPromotizrSetting() {
            String promotizr = getStringOverride(AppStrings.pref_promotizr_setting);
            return promotizr == null || "No Override".equals(promotizr) ? null : promotizr;
        }

    }

    /**
     * Ungated debug switches: each returns the stored flag directly, or null when overrides are
     * ignored.
     */
    public static class LoggingOverrides {

        public static Boolean getAllConsoleLogsReleaseBuild() {
            return getBooleanOverride(AppStrings.pref_all_console_logs_release_build);
        }

        public static Boolean getDisplayContentPropertyFlags() {
            return getBooleanOverride(AppStrings.pref_display_content_property_flags);
        }

        public static Boolean getDebugLog() {
            return getBooleanOverride(AppStrings.pref_config_debug_log);
        }

        public static Boolean getIgnoreDeviceRegistrationResult() {
            return getBooleanOverride(AppStrings.pref_config_ignore_device_registration_result);
        }

        public static Boolean getRandomNetworkErrors() {
            return getBooleanOverride(AppStrings.pref_enable_random_network_errors);
        }

        public static Boolean getTinyDancer() {
            return getBooleanOverride(AppStrings.pref_config_enable_tiny_dancer);
        }
    }

    public static class EnvironmentOverrides {

        public static String getEnvironments() {
            return getStringOverride(AppStrings.pref_config_environments);
        }

        /**
         * Unlike the other getters this never returns null: an unset or ignored override defaults
         * to true.
         */
        public static Boolean getSessionValidateEnabled() {
            Boolean enabled = getBooleanOverride(AppStrings.pref_enable_session_validate_and_usertoken_api);
            return (enabled != null) ? enabled.booleanValue() : true;
        }

        /**
         * Turns an empty stored string into null; a null or non-empty value passes through
         * unchanged.
         */
        public static String getOverrideString(int keyId) {
            String sharedPrefString = getStringOverride(keyId);
            if (sharedPrefString == null || !sharedPrefString.isEmpty()) {
                return sharedPrefString;
            }
            return null;
        }

    }

    /**
     * Every host setting, including the client secret, applies only while the host override flag
     * is TRUE.
     */
    public static class HostOverrides {

        public static String getCarrier() {
            Boolean enabled = isHostOverridesEnabled();
            return Boolean.TRUE.equals(enabled) ? getStringOverride(AppStrings.pref_config_carrier) : null;
        }

        public static String getClientId() {
            Boolean enabled = isHostOverridesEnabled();
            return Boolean.TRUE.equals(enabled) ? getStringOverride(AppStrings.pref_config_client_id) : null;
        }

        public static String getClientSecret() {
            Boolean enabled = isHostOverridesEnabled();
            return Boolean.TRUE.equals(enabled) ? getStringOverride(AppStrings.pref_config_client_secret) : null;
        }

        public static String getHost() {
            Boolean enabled = isHostOverridesEnabled();
            return Boolean.TRUE.equals(enabled) ? getStringOverride(AppStrings.pref_config_host) : null;
        }

        public static String getProduct() {
            Boolean enabled = isHostOverridesEnabled();
            return Boolean.TRUE.equals(enabled) ? getStringOverride(AppStrings.pref_config_product) : null;
        }

        public static String getHostOverride() {
            Boolean enabled = isHostOverridesEnabled();
            return Boolean.TRUE.equals(enabled) ? getStringOverride(AppStrings.pref_config_host) : null;
        }

        public static String getVersion() {
            Boolean enabled = isHostOverridesEnabled();
            return Boolean.TRUE.equals(enabled) ? getStringOverride(AppStrings.pref_config_version) : null;
        }


        public static Boolean isHostOverridesEnabled() {
            return getBooleanOverride(AppStrings.pref_config_enable_host_overrides);
        }

    }

    /**
     * Order matters: context and preferences must be set before shouldIgnoreOverrides reads them,
     * and the ignore flag must be settled before the TTL getters run.
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        preferences = new PreferencesReader(context);
        overridesIgnored = shouldIgnoreOverrides();
        // Passes the getters as functions rather than values, so the TTL is read from preferences
        // whenever a function is invoked.
        Overrides.INSTANCE.setRetrofitIdmAccessTokenTtlOverride(IdmTokenOverrides::getIdmAccessTokenTtl);
        Overrides.INSTANCE.setRetrofitIdmRefreshTokenTtlOverride(IdmTokenOverrides::getIdmRefreshTokenTtl);
        Overrides.INSTANCE.setRetrofitMobiAccessTokenTtlOverride(IdmTokenOverrides::getMobiAccessTokenTtl);
        Overrides.INSTANCE.setRetrofitMobiRefreshTokenTtlOverride(IdmTokenOverrides::getMobiRefreshTokenTtl);
    }

    // Overrides are ignored unless the companion package is installed, the clear flag
    // is off and the prepopulated flavor matches this app's scheme.
    public static boolean shouldIgnoreOverrides() {
        // A missing companion package makes getPackageInfo throw, which ignores overrides without
        // reading any preference.
        try {
            context.getPackageManager().getPackageInfo("com.symerex.client.connect.lmao", PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return true;
        }
        String appPackage = context.getString(AppStrings.scheme);
        String prepopulatedPackage = preferences.getString(context.getString(AppStrings.pref_config_prepopulated_flavors), "");
        // Defaults to true, so the clear flag must be explicitly stored as false for overrides to
        // apply, and the stored flavor must also equal the scheme string.
        Boolean ignore = preferences.getBoolean(context.getString(AppStrings.pref_config_clear_easter_egg_overrides), true);

        return Boolean.TRUE.equals(ignore) || !appPackage.equals(prepopulatedPackage);
    }

    public static String getStringOverride(int keyId) {
        // Resolves the resource id to a key name and returns the stored text, or null when
        // overrides are ignored.
        return !overridesIgnored ? preferences.getString(context.getString(keyId), null) : null;
    }

    /**
     * Parses the stored text as an int. An unparsable value such as "abc" logs the key name and
     * yields null instead of throwing.
     */
    public static Integer getIntOverride(int keyId) {
        Integer result = null;
        if (!overridesIgnored) {
            try {
                String value = preferences.getString(context.getString(keyId), null);
                if (value != null) {
                    result = Integer.parseInt(value);
                }
            } catch (NumberFormatException e) {
                RemoteLogHub.getInstance().log("", EventConstants.LogLevel.ERROR, "getInt() failed on key {}",
                        new Object[]{context.getString(keyId)});
            }
        }
        return result;
    }

    public static Boolean getBooleanOverride(int keyId) {
        // Passes null as the default value. Callers gate with Boolean.TRUE.equals, so null and
        // FALSE both read as not enabled.
        return !overridesIgnored ? preferences.getBoolean(context.getString(keyId), null) : null;
    }

    /**
     * Lists only flags that are TRUE; FALSE and null leave the builder unchanged.
     */
    public static void appendBooleanLine(String message, Boolean nullableValue, StringBuilder sb) {
        if (nullableValue == Boolean.TRUE) {
            sb.append("\n ").append(message).append(" : ").append(Boolean.TRUE);
        }
    }

    /**
     * Skips null and empty values, so unset string overrides leave no line.
     */
    public static void appendStringLine(String message, String nullableValue, StringBuilder sb) {
        if (StringUtils.isNotEmpty(nullableValue)) {
            TextBuilders.appendFour(sb, "", message, "", nullableValue);
        }
    }

    /**
     * Appends any non-null value, 0 included, on a new line.
     */
    public static void appendIntegerLine(String message, Integer nullableValue, StringBuilder sb) {
        if (nullableValue != null) {
            sb.append("\n ").append(message).append(" : ").append(nullableValue);
        }
    }

}
