/*
 * Runs the splash screen: it reports the screen view once analytics has started, records how long
 * the launch took, optionally shows a diagnostic list of configuration overrides, and subscribes
 * to the app's startup sequence. onCreate registers a local broadcast receiver that logs the view
 * on the io scheduler and then unregisters itself, and onDestroy unregisters it again.
 * onCreateView inflates the layout and keeps the override TextView that onResume fills and onStop
 * clears. The subscription field is shared by onResume, onStop, the error handler and unsubscribe,
 * and onResume always drops any earlier subscription before making a new one.
 */
package app.landing;

import static app.base.AppStrings.*;
import static app.settings.AppConfigOverrides.getBooleanOverride;
import static app.settings.AppConfigOverrides.getIntOverride;
import static app.settings.AppConfigOverrides.getStringOverride;
import static java.lang.Boolean.TRUE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rx.Completable;
import rx.Subscription;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.payload.AppLaunchInfo;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.login.ProfileManager;
import com.quadro.tv.platform.R;

import app.alert.BaseAlert;
import app.alert.ErrorAlert;
import app.analytics.RemoteLogHub;
import app.base.BaseFragment;
import app.base.Refreshable;
import app.content.AppUtils;
import app.settings.AppConfigOverrides;
import app.settings.AppConfigOverrides.EnvironmentOverrides;
import app.settings.AppConfigOverrides.HostOverrides;
import app.settings.AppConfigOverrides.InHomeOverrides;
import app.settings.AppConfigOverrides.LocationOverrides;
import app.settings.AppConfigOverrides.LoggingOverrides;
import app.settings.AppConfigOverrides.OohOverrides;
import app.settings.AppConfigOverrides.PromotizrOverrides;
import app.settings.AppConfigOverrides.RecommendationOverrides;
import app.settings.AppConfigOverrides.SchedulingOverrides;
import app.settings.AppConfigOverrides.StandbyOverrides;
import app.settings.AppConfigOverrides.StethoOverrides;
import app.track.model.StringUtils;
import app.tracking.ScreenTracker;
import app.util.TextBuilders;

import java.text.DecimalFormat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import rx.schedulers.Schedulers;

/**
 * Fragment that contains the UI for the splash screen.
 */
public class SplashFragment extends BaseFragment {

    /**
     * Used as the log tag by every RemoteLogHub call in this class.
     */
    public static final String TAG = SplashFragment.class.getSimpleName();
    /**
     * Startup sequence subscription made in onResume; it is null whenever none is active, because
     * unsubscribe() clears it after releasing it.
     */
    public Subscription subscription;
    /**
     * Assigned in onCreateView and read in onResume and onStop, so those methods rely on the
     * fragment lifecycle having created the view first.
     */
    public TextView overrideText;
    /**
     * Created and registered in onCreate; unregistered in onReceive after the first matching
     * broadcast, and again in onDestroy for the case where no broadcast arrived.
     */
    public GaInitReceiver gaInitReceiver;

    /**
     * An inner rather than static class, so onReceive can reach the enclosing fragment's
     * gaInitReceiver field and getContext().
     */
    public final class GaInitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Use an RxJava completable to log the screen view on the io scheduler
            final SplashFragment fragment = SplashFragment.this;
            // fromAction defers logSplashScreenView until subscribe() is called. subscribeOn then
            // moves that call onto the io pool, so onReceive returns without waiting for the
            // trackers. The result is not observed.
            Completable.fromAction(() -> logSplashScreenView(fragment)).subscribeOn(Schedulers.io())
                    .subscribe();
            // Deregister the broadcast receiver once the broadcast has been handled.
            if (null != gaInitReceiver) {
                // Because the receiver removes itself after one broadcast, the splash view is
                // reported at most once for each registration made in onCreate.
                LocalBroadcastManager.getInstance(getContext())
                        .unregisterReceiver(gaInitReceiver);
            }
        }
    }

    /**
     * Reports the splash screen as viewed.
     */
    public static void logSplashScreenView(final SplashFragment fragment) {
        // The same screen name goes to two sinks, ScreenTracker and the viewedScreens stream of
        // the RemoteLogHub event bus. When GaInitReceiver triggers this method, onNext runs on the
        // io thread, so subscribers to that stream receive the event on it unless they switch
        // threads themselves.
        ScreenTracker.trackScreen("OBE/Splash");
        final ViewedScreenEvent event = new ViewedScreenEvent("OBE/Splash");
        RemoteLogHub.getInstance().eventBus.viewedScreens.onNext(event);
    }

    /**
     * Registering here rather than in onCreateView ties the receiver to the fragment instance,
     * matching the unregistration in onDestroy, instead of to each recreated view.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RemoteLogHub.getInstance()
                .log(TAG, EventConstants.LogLevel.DEBUG,
                        "Splash Fragment - onCreate() this: " + this, new Object[0]);
        // Setup the GA broadcast receiver and register it for the action to receive the broadcast
        // once the Google Analytics has completed its initialization.
        gaInitReceiver = new GaInitReceiver();
        // The filter matches a single action, and only broadcasts sent through the same in-process
        // LocalBroadcastManager with that action reach the receiver.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.symerex.mobiconnect.GA_INITIALIZE_FINISHED");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(gaInitReceiver, filter);
    }

    /**
     * Builds the view on every view creation, so the launch duration below is recomputed and
     * overwritten each time the view is recreated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG,
                "Splash Fragment - onCreateView() this: " + this, new Object[0]);

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.activity_splash, container, false);

        // The background view is not always a SimpleDraweeView, so check it before setting
        // the focus point of its placeholder image.
        final View fresco = rootView.findViewById(R.id.splash_background);
        // instanceof is also false when findViewById returns null, so a layout without this id is
        // handled as well.
        if (fresco instanceof SimpleDraweeView) {
            // Focus point coordinates are fractions of the image width and height, so (0.5, 1) is
            // the bottom centre, the point a focus-crop scale keeps in view.
            final PointF focusPoint = new PointF(.5F, 1F);
            ((SimpleDraweeView)fresco).getHierarchy().setPlaceholderImageFocusPoint(focusPoint);
        }

        // Hidden or filled later by onResume and onStop; nothing is written to it here.
        overrideText = (TextView)rootView.findViewById(R.id.lmao_override_values);

        // Record how long the app took to reach the splash screen, in seconds
        final AppLaunchInfo launchInfo = RemoteLogHub.getInstance().appLaunchInfo;
        // AppStartTime must be in the same epoch-millisecond base as currentTimeMillis. The
        // difference is held as a double so that dividing by 1000.0 keeps the fraction.
        final double elapsedMillis = System.currentTimeMillis() - launchInfo.AppStartTime;
        // The pattern ".#" keeps at most one fractional digit and no required integer digit. For
        // example, 3456 ms gives 3.456 and the string "3.5", 2000 ms gives "2", and 430 ms gives
        // ".4". The default locale's decimal separator is used.
        launchInfo.AppLaunchDurationSecs =
                String.valueOf(new DecimalFormat(".#").format(elapsedMillis / 1000.0));

        return rootView;

    }

    @Override
    public void onDestroy() {
        RemoteLogHub.getInstance()
                .log(TAG, EventConstants.LogLevel.DEBUG,
                        "Splash Fragment - OnDestroy() this: " + this, new Object[0]);
        // Make sure the GA Broadcast receiver has been deregistered from the android local
        // broadcast manager, before destroying this screen.
        if (null != gaInitReceiver) {
            // Covers the case where the GA broadcast never arrived, so the receiver is not left
            // registered after the fragment is gone. It runs before super.onDestroy while the
            // fragment is still attached.
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(gaInitReceiver);
        }
        super.onDestroy();
    }

    /**
     * Runs on every resume. The override text and the startup subscription are rebuilt each time,
     * after onStop has torn them down.
     */
    @Override
    public void onResume() {

        super.onResume();

        RemoteLogHub.getInstance().logDebug(TAG,
                "Splash Fragment - onResume() this: " + this);

        // Releases any subscription still held, so a second resume cannot leave an earlier
        // subscription running after the field is overwritten below.
        unsubscribe();
        // Stays null when overrides are ignored or nothing was collected; in that case
        // overrideText is left as it is.
        String message = null;

        // When overrides are ignored, the whole diagnostic text is skipped and only the startup
        // subscription below runs.
        if (!AppConfigOverrides.shouldIgnoreOverrides()) {
            // Collects the final text. Each section is built in its own builder and appended here
            // once that section is complete.
            final StringBuilder messageBuilder = TextBuilders.newBuilderOf("");

            final StringBuilder hostBuilder = new StringBuilder();
            AppConfigOverrides.appendStringLine("Host", HostOverrides.getHost(), hostBuilder);
            AppConfigOverrides.appendStringLine("VID", HostOverrides.getCarrier(), hostBuilder);
            // Product and version are appended without a label, straight after whatever
            // hostBuilder already holds. Product "a" and version "b" add "/a/b", and a missing one
            // adds nothing.
            final String product = HostOverrides.getProduct();
            if (StringUtils.hasText(product)) {
                hostBuilder.append("/");
                hostBuilder.append(product);
            }
            final String version = HostOverrides.getVersion();
            if (StringUtils.hasText(version)) {
                hostBuilder.append("/");
                hostBuilder.append(version);
            }

            AppConfigOverrides.appendStringLine("Host name DNS override",
                    AppConfigOverrides.getStringOverride(pref_host_name_dns_override),
                    hostBuilder);

            AppConfigOverrides.appendStringLine("Secure host",
                    HostOverrides.getHostOverride(), hostBuilder);
            // Boolean.TRUE.equals is null-safe: a null or false result from isHostOverridesEnabled
            // passes null instead of the OAuth host.
            AppConfigOverrides.appendStringLine("Oauth host", Boolean.TRUE
                            .equals(HostOverrides.isHostOverridesEnabled()) ? AppConfigOverrides
                            .getStringOverride(pref_config_oauth_host) : null,
                    hostBuilder);
            AppConfigOverrides.appendStringLine("Oauth port", Boolean.TRUE
                            .equals(HostOverrides.isHostOverridesEnabled()) ? AppConfigOverrides
                            .getStringOverride(pref_config_oauth_port) : null,
                    hostBuilder);
            AppConfigOverrides.appendStringLine("Client ID", HostOverrides.getClientId(),
                    hostBuilder);
            AppConfigOverrides.appendStringLine("Client secret",
                    HostOverrides.getClientSecret(), hostBuilder);

            messageBuilder.append(hostBuilder.toString());

            // The VPN line is always added; the environment and API lines depend on the host
            // override switch below.
            final StringBuilder hostChainBuilder = new StringBuilder();
            AppConfigOverrides.appendBooleanLine("VPN disabled", getBooleanOverride(
                    pref_config_bypass_geo_vpn_restrictions), hostChainBuilder);
            // The environment, redirect and API lines are only added when isHostOverridesEnabled()
            // == TRUE holds.
            if (HostOverrides.isHostOverridesEnabled() == TRUE) {
                AppConfigOverrides.appendStringLine("Environment",
                        EnvironmentOverrides.getEnvironments(), hostChainBuilder);
                AppConfigOverrides.appendStringLine("Redirect URI",
                        getStringOverride(pref_config_redirect_uri_tv), hostChainBuilder);
                AppConfigOverrides.appendBooleanLine("Session or token API enabled",
                        EnvironmentOverrides.getSessionValidateEnabled(), hostChainBuilder);
                // Each of these three API lines receives null instead of its value unless session
                // validation is enabled.
                AppConfigOverrides.appendStringLine("Session API",
                        EnvironmentOverrides.getSessionValidateEnabled() ? AppConfigOverrides
                                .EnvironmentOverrides.getOverrideString(pref_config_sessionapis)
                                : null, hostChainBuilder);
                AppConfigOverrides.appendStringLine("Token renewal API",
                        EnvironmentOverrides.getSessionValidateEnabled() ? AppConfigOverrides
                                .EnvironmentOverrides.getOverrideString(pref_token_renewal_api)
                                : null, hostChainBuilder);
                AppConfigOverrides.appendStringLine("Chub API",
                        EnvironmentOverrides.getSessionValidateEnabled() ? AppConfigOverrides
                                .EnvironmentOverrides.getOverrideString(pref_chub_api) : null,
                        hostChainBuilder);
            }

            messageBuilder.append(hostChainBuilder.toString());

            // Add in home related values
            final StringBuilder inHomeBuilder = new StringBuilder();
            AppConfigOverrides.appendBooleanLine("In home override enabled",
                    InHomeOverrides.getInHome(), inHomeBuilder);
            AppConfigOverrides.appendBooleanLine("In home start up state enabled",
                    InHomeOverrides.getInHomeStartupState(), inHomeBuilder);
            AppConfigOverrides.appendIntegerLine("Refresh timeout in seconds",
                    InHomeOverrides.getInHomeRefreshTimeoutSec(), inHomeBuilder);
            AppConfigOverrides.appendBooleanLine("In home feature override enabled",
                    getBooleanOverride(pref_config_ih_ooh_feature_override), inHomeBuilder);
            AppConfigOverrides.appendBooleanLine("In home check enabled",
                    InHomeOverrides.getEnabledInHomeCheck(), inHomeBuilder);
            messageBuilder.append(inHomeBuilder.toString());

            // Network, logging and debugging related
            final StringBuilder playerBuilder = new StringBuilder();
            AppConfigOverrides.appendBooleanLine(
                    "Network change notification disabled",
                    getBooleanOverride(pref_config_disable_network_manager_network_change_notification), playerBuilder);
            AppConfigOverrides.appendBooleanLine(
                    "Tiny dancer enabled", LoggingOverrides.getTinyDancer(), playerBuilder);
            AppConfigOverrides.appendBooleanLine(
                    "Leak canary enabled", getBooleanOverride(pref_config_enable_leak_canary), playerBuilder);
            AppConfigOverrides.appendBooleanLine(
                    "Extra logs enabled", LoggingOverrides.getDebugLog(), playerBuilder);
            AppConfigOverrides.appendBooleanLine(
                    "All console logs on release build enabled",
                    LoggingOverrides.getAllConsoleLogsReleaseBuild(), playerBuilder);
            AppConfigOverrides.appendBooleanLine(
                    "Use crashlytics",
                    getBooleanOverride(pref_config_crashlytics_log), playerBuilder);
            AppConfigOverrides.appendBooleanLine(
                    "Ignore device registration", LoggingOverrides.getIgnoreDeviceRegistrationResult(),
                    playerBuilder);
            AppConfigOverrides.appendBooleanLine("Use HTTP for non protected calls",
                    getBooleanOverride(pref_use_http_for_non_protected_calls), playerBuilder);
            AppConfigOverrides.appendBooleanLine("Delay for debugger",
                    getBooleanOverride(pref_delay_for_inspect), playerBuilder);
            AppConfigOverrides.appendStringLine("GA tracking ID",
                    getStringOverride(pref_config_ga_trackingid), playerBuilder);
            AppConfigOverrides.appendBooleanLine("Simulate random network errors",
                    LoggingOverrides.getRandomNetworkErrors(), playerBuilder);
            AppConfigOverrides.appendBooleanLine("Display content property flags",
                    LoggingOverrides.getDisplayContentPropertyFlags(), playerBuilder);

            // From here on, most sections are chained: appendToBuilder takes a preference, a
            // label, the current section builder and messageBuilder, and returns the builder that
            // the following lines write to. Only the last builder of each chain is appended
            // explicitly.
            final StringBuilder badgeBuilder = TextBuilders.appendToBuilder(
                    pref_enable_content_info_badges, "Display content info badges", playerBuilder,
                    messageBuilder);

            // A null or zero duration is passed as null, so an unset value and 0 are reported the
            // same way. The null test comes first, so the == 0 comparison never unboxes null.
            Integer timeShiftDuration =
                    AppConfigOverrides.getIntOverride(pref_config_timeshift_duration);
            AppConfigOverrides.appendIntegerLine("Time shift duration",
                    (timeShiftDuration == null || timeShiftDuration == 0) ? null : timeShiftDuration,
                    badgeBuilder);
            // Closes the chain that started with playerBuilder.
            messageBuilder.append(badgeBuilder.toString());

            // Blackout-related
            final StringBuilder blackoutBuilder = new StringBuilder();
            AppConfigOverrides.appendStringLine("Blackout postal code",
                    getStringOverride(pref_blackout_postal_code), blackoutBuilder);

            // Starts a chain through blackoutGeneralBuilder, promotizrBuilder and phoneBuilder;
            // only phoneBuilder is appended, after the phone number lines.
            final StringBuilder blackoutGeneralBuilder = TextBuilders.appendToBuilder(
                    pref_blackout_enable_on_all_channels, "Blackout enabled on all channels",
                    blackoutBuilder, messageBuilder);

            AppConfigOverrides.appendStringLine("Promotizr setting",
                    PromotizrOverrides.getPromotizrSetting(), blackoutGeneralBuilder);
            final StringBuilder promotizrBuilder = TextBuilders.appendToBuilder(
                    pref_config_promotizr, "Promotizr enabled", blackoutGeneralBuilder, messageBuilder);


            AppConfigOverrides.appendBooleanLine("Display channel number",
                    getBooleanOverride(pref_display_channel_number),
                    promotizrBuilder);

            final StringBuilder phoneBuilder = TextBuilders.appendToBuilder(
                    pref_allow_screen_rotation, "Allow screen rotation", promotizrBuilder,
                    messageBuilder);

            AppConfigOverrides.appendStringLine("MSISDN", getStringOverride(pref_msisdn),
                    phoneBuilder);
            AppConfigOverrides.appendStringLine("Fake phone number",
                    getStringOverride(pref_phonenumber), phoneBuilder);
            messageBuilder.append(phoneBuilder.toString());

            // Location-related
            final StringBuilder locationBuilder = new StringBuilder();
            AppConfigOverrides.appendBooleanLine("Location detection override",
                    LocationOverrides.getLocationDetectionOverride(), locationBuilder);

            AppConfigOverrides.appendBooleanLine("Dynamic location override enabled",
                    LocationOverrides.getDynamicLocationCheck(), locationBuilder);

            // Latitude and longitude are added only when all three hold: location is enabled, the
            // dynamic check is on and an override zip code has a value. The zip code line itself
            // is added in every case.
            if (LocationOverrides.getLocationEnabled() == TRUE
                    && LocationOverrides.getDynamicLocationCheck() == TRUE
                    && StringUtils.hasValue(LocationOverrides.getOverrideZipCode())) {
                AppConfigOverrides.appendStringLine("Latitude",
                        LocationOverrides.getLocationLatitude(), locationBuilder);

                AppConfigOverrides.appendStringLine("Longitude",
                        LocationOverrides.getLocationLongitude(), locationBuilder);
            }

            AppConfigOverrides.appendStringLine("Overridden zip code",
                    LocationOverrides.getOverrideZipCode(), locationBuilder);
            AppConfigOverrides.appendStringLine("Mock poll time in seconds",
                    LocationOverrides.getLocationPollTime(), locationBuilder);

            AppConfigOverrides.appendBooleanLine("Use invalid zip code",
                    LocationOverrides.getMockInvalidZip(),
                    locationBuilder);

            // Starts the longest chain. It runs from the location lines through the OOH, audio,
            // remote logging, vids and timezone entries, and ends with stethoBuilder.
            final StringBuilder oohBuilder = TextBuilders.appendToBuilder(
                    pref_disable_geo_location_check, "Geo location disabled", locationBuilder,
                    messageBuilder);

            AppConfigOverrides.appendBooleanLine("Show video diagnostics info",
                    OohOverrides.getVideoDiag(), oohBuilder);
            AppConfigOverrides.appendBooleanLine("Enable stream limit check",
                    getBooleanOverride(pref_stream_manager), oohBuilder);
            AppConfigOverrides.appendBooleanLine("Disable playback",
                    getBooleanOverride(pref_config_disable_playback), oohBuilder);
            AppConfigOverrides.appendBooleanLine("Force pin check",
                    getBooleanOverride(pref_force_pincheck), oohBuilder);
            AppConfigOverrides.appendBooleanLine("Show unsubscribed content",
                    getBooleanOverride(pref_show_non_subscribed_content), oohBuilder);
            // TRUE.equals turns an unset override into false rather than null, unlike the
            // neighbouring lines that pass getBooleanOverride's result as it is.
            AppConfigOverrides.appendBooleanLine("Enable recording OOH overrides",
                    TRUE.equals(
                            getBooleanOverride(pref_enable_recording_ooh_overrides)), oohBuilder);
            AppConfigOverrides.appendBooleanLine("Enable play recordings OOH",
                    OohOverrides.getPlayRecordingsOoh(), oohBuilder);
            AppConfigOverrides.appendBooleanLine("Enable VOD OOH overrides",
                    TRUE.equals(
                            getBooleanOverride(pref_enable_vod_ooh_overrides)), oohBuilder);
            AppConfigOverrides.appendBooleanLine("Enable play VOD OOH",
                    OohOverrides.getPlayVodOoh(), oohBuilder);
            AppConfigOverrides.appendBooleanLine("Enable same IP check overrides",
                    TRUE.equals(
                            getBooleanOverride(pref_enable_stream_ip_check_overrides)), oohBuilder);
            AppConfigOverrides.appendBooleanLine("Enable same IP check",
                    OohOverrides.getStreamIpCheck(), oohBuilder);

            final StringBuilder audioLabelMappingBuilder = TextBuilders.appendToBuilder(
                    pref_force_not_purchased, "Force not purchased", oohBuilder, messageBuilder);

            AppConfigOverrides.appendBooleanLine("Audio track override enabled",
                    getBooleanOverride(pref_audio_language_label_mappings_override),
                    audioLabelMappingBuilder);

            final StringBuilder appBuilder = TextBuilders.appendToBuilder(
                    pref_enable_audio_language_label_mappings,
                    "Audio track label mappings enabled", audioLabelMappingBuilder, messageBuilder);

            final StringBuilder remoteObjBuilder = TextBuilders.appendToBuilder(
                    pref_config_print_remote_log_objects_to_console,
                    "Print remote logging objects to console", appBuilder, messageBuilder);

            final StringBuilder globalBuilder = TextBuilders.appendToBuilder(
                    pref_enable_all_vids, "Enable all vids", remoteObjBuilder, messageBuilder);

            final StringBuilder stethoBuilder = TextBuilders.appendToBuilder(
                    pref_config_timezone_param_value, "Timezone param supported", globalBuilder,
                    messageBuilder);

            AppConfigOverrides.appendBooleanLine("Stetho is enabled",
                    StethoOverrides.getStethoDisabled(),
                    stethoBuilder);
            // Closes the chain that began with locationBuilder.
            messageBuilder.append(stethoBuilder.toString());

            final StringBuilder externalBuilder = new StringBuilder();
            // Starts from an empty builder, so the first content of this section comes from
            // appendToBuilder. The mock error lines are then written to the builder it returns.
            final StringBuilder externalChannelBuilder = TextBuilders.appendToBuilder(
                    pref_allow_external_local_channels, "Allow external local channels",
                    externalBuilder, messageBuilder);
            AppConfigOverrides.appendBooleanLine("Allow mocking",
                    getBooleanOverride(pref_config_mock_error_override),
                    externalChannelBuilder);
            AppConfigOverrides.appendStringLine("Network error URL",
                    getStringOverride(pref_config_mock_error_url), externalChannelBuilder);
            AppConfigOverrides.appendIntegerLine("Error code",
                    getIntOverride(pref_config_mock_error_code),
                    externalChannelBuilder);
            AppConfigOverrides.appendStringLine("Response Error code",
                    getStringOverride(pref_config_mock_response_error_code),
                    externalChannelBuilder);
            messageBuilder.append(externalChannelBuilder.toString());

            // Token lifetime overrides are read as integers and listed in one section with no
            // chaining.
            final StringBuilder tokenBuilder = new StringBuilder();
            AppConfigOverrides.appendIntegerLine("Mobi access token",
                    getIntOverride(pref_mobi_access_token_ttl),
                    tokenBuilder);
            AppConfigOverrides.appendIntegerLine("Mobi refresh token",
                    getIntOverride(pref_mobi_refresh_token_ttl),
                    tokenBuilder);
            AppConfigOverrides.appendIntegerLine("IDM access token",
                    getIntOverride(pref_idm_access_token_ttl),
                    tokenBuilder);
            AppConfigOverrides.appendIntegerLine("IDM refresh token",
                    getIntOverride(pref_idm_refresh_token_ttl),
                    tokenBuilder);
            messageBuilder.append(tokenBuilder.toString());

            final StringBuilder alexaBuilder = new StringBuilder();
            // The Alexa flag opens this section through appendToBuilder, and the refresh period
            // lines follow on the returned builder.
            final StringBuilder alexaFlagsBuilder = TextBuilders.appendToBuilder(
                    pref_enable_alexa_feature, "Enable Alexa", alexaBuilder, messageBuilder);
            AppConfigOverrides.appendBooleanLine("Refresh period override enabled",
                    getBooleanOverride(pref_feature_refresh_period_overrides_enabled),
                    alexaFlagsBuilder);
            AppConfigOverrides.appendIntegerLine("Refresh period in seconds",
                    getIntOverride(pref_feature_refresh_period), alexaFlagsBuilder);

            messageBuilder.append(alexaFlagsBuilder.toString());

            final StringBuilder recordingBuilder = new StringBuilder();
            AppConfigOverrides.appendBooleanLine("Override enabled for V53",
                    getBooleanOverride(pref_recording_endpoint_v5_3_overrides_enabled),
                    recordingBuilder);
            // Chain from recordingBuilder through assetRightsBuilder to singlePassAuthBuilder; the
            // standby lines are added to the last one before it is appended.
            final StringBuilder assetRightsBuilder = TextBuilders.appendToBuilder(
                    pref_enable_recording_endpoint_v5_3, "Recording enabled for V53",
                    recordingBuilder, messageBuilder);
            AppConfigOverrides.appendBooleanLine("Override enabled for single pass auth",
                    getBooleanOverride(pref_single_pass_auth_overrides_enabled),
                    assetRightsBuilder);
            final StringBuilder singlePassAuthBuilder = TextBuilders.appendToBuilder(
                    pref_enable_single_pass_auth, "Single pass auth enabled",
                    assetRightsBuilder, messageBuilder);

            AppConfigOverrides.appendBooleanLine("Override enabled for stand by screen",
                    StandbyOverrides.getStandbyScreenEnabled(), singlePassAuthBuilder);
            AppConfigOverrides.appendIntegerLine("Stand by delay",
                    StandbyOverrides.getStandbyDelay(), singlePassAuthBuilder);
            AppConfigOverrides.appendIntegerLine("Stand by UI timeout",
                    StandbyOverrides.getStandbyUiTimeout(), singlePassAuthBuilder);
            messageBuilder.append(singlePassAuthBuilder.toString());

            final StringBuilder daiBuilder = new StringBuilder();
            AppConfigOverrides.appendBooleanLine("Dai disabled",
                    getBooleanOverride(pref_disable_dai),
                    daiBuilder);
            AppConfigOverrides.appendStringLine("SKU ID",
                    getStringOverride(pref_mock_sku_id),
                    daiBuilder);
            AppConfigOverrides.appendBooleanLine("Force tv switch group for mobile",
                    getBooleanOverride(pref_force_tv_switchgroup_for_mobile),
                    daiBuilder);
            AppConfigOverrides.appendBooleanLine("Ignore breaks",
                    getBooleanOverride(pref_ignore_breaks),
                    daiBuilder);
            AppConfigOverrides.appendStringLine("Zone ID",
                    getStringOverride(pref_zone_id),
                    daiBuilder);
            messageBuilder.append(daiBuilder.toString());

            // Plain section: both scheduling lines are written to one builder and appended
            // directly.
            final StringBuilder schedulingOverridesBuilder = new StringBuilder();
            AppConfigOverrides.appendBooleanLine("Override for scheduled recording API enabled",
                    getBooleanOverride(pref_scheduled_recording_api_overrides_enabled),
                    schedulingOverridesBuilder);
            AppConfigOverrides.appendBooleanLine("Scheduled recording API enabled",
                    SchedulingOverrides.getScheduledRecordingApiSupport(),
                    schedulingOverridesBuilder);
            messageBuilder.append(schedulingOverridesBuilder.toString());

            final StringBuilder recommendationEngineBuilder = new StringBuilder();
            // The last chain. Its returned builder is appended as the message is finalised below.
            final StringBuilder disableRecommendationEngineBuilder =
                    TextBuilders.appendToBuilder(
                            pref_disable_smartlock, "Smart lock disabled",
                            recommendationEngineBuilder, messageBuilder);
            AppConfigOverrides.appendBooleanLine(
                    "Override for hiding recommendations enabled",
                    getBooleanOverride(pref_hide_recommendation_on_details_screen_overrides_enabled),
                    disableRecommendationEngineBuilder);
            AppConfigOverrides.appendBooleanLine(
                    "Hide recommendations on details screen enabled",
                    RecommendationOverrides.getHideRecommendationOnDetailsScreen(),
                    disableRecommendationEngineBuilder);

            // Appends the final section and takes the whole collected text in one step.
            final String result = messageBuilder.append(disableRecommendationEngineBuilder.toString())
                    .toString();
            // The header is added only when some section produced text. If every section stayed
            // empty, message remains null and nothing is logged or shown.
            if (result.length() > 0) {
                message = TextBuilders.concatTwo(" LMAO overrides currently set:\n", result);
            }
        }


        // The same text is logged at VERBOSE level and shown in overrideText, which onStop hides
        // again.
        if (null != message) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, message,
                    new Object[0]);
            overrideText.setText(message);
            overrideText.setVisibility(View.VISIBLE);
        }

        // Handed to SplashStartupCallback. When run, it casts the host activity to Refreshable, so
        // an activity that does not implement it throws ClassCastException.
        Refreshable refreshAction = () -> {
            // Refreshes when out-of-home use is enabled by feature flag or the user is in home;
            // otherwise the no-out-of-home alert is shown instead.
            if (FeatureFlags.INSTANCE.getEnableOutOfHome() || ProfileManager.getInstance().isUserInHome()) {
                ((Refreshable)getActivity()).refresh();
            } else {
                ProfileManager.getInstance().showNoOutOfHomeRightAlert();
            }
        };

        // The subscription is stored so that onStop, the error handler and the next onResume can
        // release it through unsubscribe().
        subscription = AppManager.appLifecycle.startupSequence.getSequence().subscribe(
                new SplashStartupCallback(this, refreshAction),
                error -> {
                    RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE,
                            "this is an activity subscribing to on error()", new Object[0]);
                    // On error the stored subscription is released and the field is cleared, so a
                    // later unsubscribe() call has nothing left to do.
                    unsubscribe();
                });
    }

    /**
     * Counterpart of onResume: it stops the startup sequence from reaching a stopped fragment and
     * clears the override text so the next resume rebuilds it.
     */
    @Override
    public void onStop() {
        super.onStop();
        RemoteLogHub.getInstance().logDebug(TAG,
                "Splash Fragment - onStop() this: " + this);
        unsubscribe();
        // Both the text and the visibility are reset, so a later resume that builds no message
        // leaves the view hidden.
        overrideText.setText(null);
        overrideText.setVisibility(View.GONE);
    }

    /**
     * Claims every alert by always returning true. An ErrorAlert closes the app whatever error
     * type its callback reports, and any other alert is shown on the activity.
     */
    @Override
    public boolean handleAlert(final BaseAlert alert) {
        if (alert instanceof ErrorAlert) {
            ((ErrorAlert) alert).showError(getActivity(),
                    errorType -> AppUtils.closeApp());
        } else {
            alert.show(getActivity());
        }
        return true;
    }

    /**
     * Safe to call repeatedly: after the first call the field is null, so later calls do nothing
     * until onResume subscribes again.
     */
    public void unsubscribe() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
