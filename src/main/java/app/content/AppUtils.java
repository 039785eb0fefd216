/*
 * Gathers static helpers that the screens and players share: device and display facts, feature
 * switches, playback progress, recents entries, paged search, data clearing, and small view and
 * intent tasks. Most switches check a local preference override first, where a null override means
 * unset, and fall back to the client config or the server capabilities object. Progress and
 * recents helpers read and write through the recents repository, the recording helpers and the
 * profile singletons, so the values they return depend on that shared state. Some helpers build on
 * others: getPlaybackProgress calls getSavedPosition, buildRecentsItem calls getRecordingDuration
 * and isNearlyComplete, clearAppDataExcept calls deleteRecursively, and searchDetails delegates to
 * the recursive searchDetailsPaged.
 */
package app.content;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.filters.FilterCategory;
import com.symerex.client.connect.core.filters.FilterSubcategory;
import com.symerex.client.connect.core.filters.FilterType;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.profile.LocalProfileData;
import com.symerex.client.connect.core.profile.LocalProfiles;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.ServerCapabilities;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.rest.data.RecentsListItem;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.vending.VendingManager;

import app.base.AppServices;
import app.base.AppStrings;
import app.base.DrawableIds;
import d.a.a.a.b.analytics.Analytics;
import d.a.a.a.b.epg.ChannelItem;
import app.content.dictionary.DictionaryLocale;
import app.data.tokens.TemplateRenderer;
import app.di.AppComponent.RestClientComponent;
import app.error.code.ErrorDisplayInfo;
import app.analytics.RemoteLogHub;
import app.settings.AppConfigOverrides;
import app.alert.ErrorAlert.ErrorAlertBuilder;
import app.alert.ErrorAlert.ErrorDismissListener;
import app.track.model.StringUtils;
import d.a.a.recents.RecentsEntry;
import d.a.a.recents.RecentsRepository;
import app.subscribe.TimeUtil;
import app.vending.Offer;
import app.offer.vending.CachedPurchase;
import app.content.util.ContentUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

public class AppUtils {

    /**
     * Reads the version name from this app's own package info; if the lookup fails, the error is
     * logged remotely and the empty default is trimmed and returned.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            RemoteLogHub.getInstance().log("s", EventConstants.LogLevel.ERROR, e.getMessage());
        }

        return versionName.trim();
    }

    /**
     * This returns Point with height and width of display's usable screen size in pixels.
     *
     * @return Point with Width and Height of the display in pixels
     * @see Point
     */
    public static Point getDisplaySize() {
        // Uses the application context, so no activity is needed; Display.getSize reports the
        // usable area, which can leave out system decorations, unlike getRealDisplaySize below.
        WindowManager wm = (WindowManager) AppManager.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point dispSize = new Point();
        display.getSize(dispSize);
        return dispSize;
    }

    /**
     * Returns 0 when the repository is unavailable or contentId is null, and clamps a negative
     * stored position to 0, so a stored -1 becomes 0.
     */
    public static long getSavedPosition(String contentId) {
        RecentsRepository recentsRepo = AppManager.coreManager.getRecentsRepository();

        long startTime = 0;

        if (recentsRepo != null && contentId != null) {
            startTime = recentsRepo.getResumePosition(contentId);
        }

        return Math.max(startTime, 0); // never below 0
    }

    // returns the saved position and the duration
    public static int[] getPlaybackProgress(ContentData data) {
        // Both slots are narrowed to int in the returned pair {currentTime, duration}; every
        // branch below assigns currentTime, while duration keeps its 0 default wherever a branch
        // leaves it unset.
        int currentTime;
        long duration = 0;

        // For a program, the content's own saved position is used while it is unexpired, with
        // data.startTime taken as the duration; if that yields no positive position, the recents
        // entry for the program id supplies both the duration and the position of its ref_id.
        if (data.dataType == ContentData.Type.PROGRAM && data.program != null) {
            // for channel with available program
            if (ContentUtils.isNotExpired(data)) {
                duration = data.startTime;
                currentTime = (int) getSavedPosition(data.contentId);
            } else {
                currentTime = 0;
            }
            if (currentTime <= 0) {
                RecentsEntry recentsEntry = AppManager.coreManager.getRecentsRepository().getRecent(data.program.id);
                if (recentsEntry != null) {
                    // Long.parseLong throws NumberFormatException if the stored duration string is
                    // null or not numeric.
                    duration = Long.parseLong(recentsEntry.item.duration);
                    currentTime = (int) getSavedPosition(recentsEntry.item.ref_id);
                }
            }
        } else if (data.isRecording()) {
            // for recording
            Recording recording = data.recording;
            // Duration is the recording's end_time minus start_time in the recording's own units,
            // e.g. start 1000 and end 4600 give 3600; an expired recording keeps position 0.
            if (RecordingUtils.instance.isNotExpired(recording)) {
                duration = recording.end_time - recording.start_time;
                currentTime = (int) getSavedPosition(data.contentId);
            } else {
                currentTime = 0;
            }
        } else if (data.dataType == ContentData.Type.SHARED_REF) {
            // for shared ref
            currentTime = 0;
            duration = 0;

            // For a shared reference, the newest recents entry by creation_time wins across both
            // the unexpired children and the unexpired recordings linked to the reference; because
            // the comparison is strict, the first entry found wins a tie.
            RecentsRepository recentsRepo = AppManager.coreManager.getRecentsRepository();
            RecentsEntry mostRecent = null;

            for (ContentData child : data.getChildren()) {
                if (ContentUtils.isNotExpired(child)) {
                    RecentsEntry entry = recentsRepo.getRecent(child.contentId);
                    if (entry != null) {
                        if (mostRecent == null || entry.item.creation_time > mostRecent.item.creation_time) {
                            mostRecent = entry;
                        }
                    }
                }
            }

            // Recordings are matched in the repository by recording id, not by contentId as the
            // children above are.
            for (Recording rec : RecordingUtils.instance.getRecordingsForSharedRef(data.contentId)) {
                if (RecordingUtils.instance.isNotExpired(rec)) {
                    RecentsEntry entry = recentsRepo.getRecent(rec.id);
                    if (entry != null) {
                        if (mostRecent == null || entry.item.creation_time > mostRecent.item.creation_time) {
                            mostRecent = entry;
                        }
                    }
                }
            }

            // Position and duration come from the winning entry, with 0 as the default for
            // unparsable strings; with no entry, both stay 0.
            if (mostRecent != null) {
                RecentsListItem recentsListItem = mostRecent.item;
                currentTime = StringUtils.parseIntOrDefault(recentsListItem.current_stream_position, 0);
                duration = StringUtils.parseLongOrDefault(recentsListItem.duration, 0L);
            }

        } else if (ContentUtils.isNotExpired(data)) {
            // for no available program
            currentTime = (int) getSavedPosition(data.contentId);
            duration = data.startTime;
        } else {
            // channel has expired
            duration = currentTime = 0;
        }

        // The cast keeps only the low 32 bits, so a duration above Integer.MAX_VALUE would wrap.
        return new int[]{currentTime, (int) duration};
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * True only for OFFER content whose vending offer exists and reports itself as an external app
     * offer.
     */
    public static boolean isOfferActive(ContentData contentData) {
        if (contentData.dataType != ContentData.Type.OFFER) {
            return false;
        }

        Offer offer = contentData.getVendingOffer();

        return offer != null && offer.isExternalApp();
    }

    /**
     * Display.getRealSize reports the full physical size, including areas taken by system bars.
     */
    public static Point getRealDisplaySize() {
        WindowManager wm = (WindowManager) AppManager.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point dispSize = new Point();
        display.getRealSize(dispSize);
        return dispSize;
    }

    /**
     * Sorts offers by purchase created_time, earliest first, and places offers with no purchase
     * details after purchased ones; e.g. times 100 and 200 put the 100 offer first.
     */
    public static Comparator<Offer> createdTimeComparator() {
        return new Comparator<Offer>() {

            @Override
            public int compare(Offer o1, Offer o2) {
                CachedPurchase p1 = o1.purchaseDetails;
                CachedPurchase p2 = o2.purchaseDetails;

                if (p1 == null && p2 == null) {
                    return 0;
                } else if (p1 == null || (p2 != null && (p1.purchasedData.created_time >= p2.purchasedData.created_time))) {
                    return 1;
                } else {
                    return -1;
                }
            }
        };
    }

    @Deprecated
    public static String getUserRegions2() {
        // Returns the active profile's region string as ProfileManager holds it.
        return ProfileManager.getInstance().getUserRegions();
    }

    /**
     * @return true when the active profile has user regions to send with region-scoped requests
     */
    public static boolean isUserRegionsSupported() {
        return StringUtils.isNotEmpty(getUserRegions2());
    }

    /**
     * Checks if the recommendation should be hidden in the Details screen.
     *
     * @return true, if the recommendation should be hidden in the detail screen
     */
    public static boolean isRecommendationHidden() {
        AppConfigOverrides.RecommendationOverrides recommendationOverrides = null;
        Boolean hideRecommendationForDetails = recommendationOverrides.getHideRecommendationOnDetailsScreen();
        if (hideRecommendationForDetails != null) {
            return hideRecommendationForDetails;
        } else {
            return AppServices.getClientConfig().getBoolean("hide_recommendation_on_details_screen");
        }
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAccountReady() {
        // The cast requires AppManager.component to implement RestClientComponent, otherwise a
        // ClassCastException is thrown; the result is the vending manager's recovery flag.
        return ((RestClientComponent) AppManager.component).getVendingManager().isRecoveryActive();
    }

    public static boolean supportsEnhancedRecommendations() {
        // A missing server_capabilities object yields null and therefore false.
        ServerCapabilities capabilities = AppServices.getClientConfig().getObject("server_capabilities", ServerCapabilities.class);

        return capabilities != null && capabilities.enhanced_recommendations_support;
    }

    public static boolean hasExternalLocalChannels() {
        boolean hasExternalLocalChannels = false;
        // with the in-home check enabled, users out of home get no external local channels
        if (AppServices.getClientConfig().getBoolean("enable_in_home_check_for_external_local_channels")
                && isUserOutOfHome()) {
            return hasExternalLocalChannels;
        }
        // The preference counts only when it is exactly TRUE; null or FALSE leaves the decision to
        // the feature flag.
        boolean isExternalLocalChannelEnabled = AppConfigOverrides.getBooleanOverride(AppStrings.pref_allow_external_local_channels) == Boolean.TRUE
                || FeatureFlags.getEnableExternalLocalChannels();
        if (isExternalLocalChannelEnabled) {
            // True as soon as any configured offer id resolves to a purchased offer; an empty id
            // array leaves the result false.
            JSONArray externalLocalChannelOfferIds = AppServices.getClientConfig().getJSONArray("external_local_channels_offer_ids");
            for (int i = 0; i < externalLocalChannelOfferIds.length(); i++) {
                Offer offer = VendingManager.getInstance().getOffer(externalLocalChannelOfferIds.optString(i));
                if (offer != null && offer.isPurchased()) {
                    hasExternalLocalChannels = true;
                    break;
                }
            }
        }

        return hasExternalLocalChannels;
    }

    public static boolean isScheduledRecordingSupported() {
        // A null override means none is set, so the client config key decides.
        Boolean isSchRecSupported = AppConfigOverrides.SchedulingOverrides.getScheduledRecordingApiSupport();
        if (isSchRecSupported != null) {
            return isSchRecSupported;
        } else {
            return AppServices.getClientConfig().getBoolean("enable_scheduled_recording_api_support");
        }
    }

    /**
     * When true, recording a series always opens the series options, even with a single
     * recordable episode.
     */
    public static boolean alwaysShowSeriesOptions() {
        return AppServices.getClientConfig().getBoolean("always_show_series_options");
    }

    public static boolean isSinglePassAuthEnabled() {
        // Two-level override: only when the overrides-enabled preference is TRUE does the enable
        // preference decide, and then a null value counts as false; otherwise the client config
        // decides.
        Boolean isSinglePassAuthOverrideEnable = AppConfigOverrides.getBooleanOverride(AppStrings.pref_single_pass_auth_overrides_enabled);
        if (isSinglePassAuthOverrideEnable == Boolean.TRUE) {
            return AppConfigOverrides.getBooleanOverride(AppStrings.pref_enable_single_pass_auth) == Boolean.TRUE;
        } else {
            return AppServices.getClientConfig().getBoolean("support_single_pass_auth");
        }
    }

    public static boolean supportsTimezoneFilter() {
        // Either the server capability or a TRUE preference enables the filter; the preference can
        // only add support, never remove it.
        ServerCapabilities capabilities = AppServices.getClientConfig().getObject("server_capabilities", ServerCapabilities.class);

        return (capabilities != null && capabilities.timezone_filter_support) ||
                AppConfigOverrides.getBooleanOverride(AppStrings.pref_config_timezone_param_value) == Boolean.TRUE;
    }

    public static boolean isUserOutOfHome() {
        // Inverts the profile's in-home flag and logs the result on every call.
        boolean isOutOfHome = !ProfileManager.getInstance().isUserInHome();
        RemoteLogHub.getInstance().logDebug("s", "User out of home: {}", isOutOfHome);

        return isOutOfHome;
    }

    public static void closeApp() {
        // Only receivers registered with LocalBroadcastManager in this process see this action;
        // the method itself finishes nothing.
        Intent intent = new Intent("com.symerex.mobiconnect.CLOSE_APP");
        LocalBroadcastManager broadcastRegistrar = LocalBroadcastManager.getInstance(AppManager.getAppContext());
        broadcastRegistrar.sendBroadcast(intent);
    }

    public static boolean supportsV52Api() {
        ServerCapabilities capabilities = AppServices.getClientConfig().getObject("server_capabilities", ServerCapabilities.class);

        return capabilities != null && capabilities.use_v5_2_api;
    }

    public static boolean showsUnsubscribedContent() {
        // The preference can only turn the feature on; a FALSE or null override leaves the config
        // value in charge.
        boolean showUnsubscribedContentConfig = AppServices.getClientConfig().getBoolean("show_unsubscribed_content");
        return AppConfigOverrides.getBooleanOverride(AppStrings.pref_show_non_subscribed_content) == Boolean.TRUE || showUnsubscribedContentConfig;
    }

    public static boolean isParentalBlocked(ContentData contentData) {
        // The rating is rendered even when parental controls are off, but blocking applies only
        // when they are on and the split config list holds the exact rendered rating; an empty
        // config list blocks nothing.
        String rating = TemplateRenderer.render(contentData, "{parental_guidance_rating}");
        if (ProfileManager.getInstance().isParentalControlsEnabled()) {
            String blockedParentalRating = AppServices.getClientConfig().getString("blocked_child_protection_ratings");

            if (StringUtils.isNotEmpty(blockedParentalRating) && StringUtils.splitToList(blockedParentalRating).contains(rating)) {
                return true;
            }
        }

        return false;
    }

    public static int getStatusBarHeight(Context context) {
        Resources app = context.getResources();
        // getIdentifier returns 0 for an unknown name, so the height falls back to 0 instead of
        // throwing.
        int resourceId = app.getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Return last viewed channel id
     *
     * @return last viewed channel id
     */
    public static String getActiveProfileLastChannel() {
        // Profile ids match ignoring case, as in saveLastViewedChannel; the result is empty when
        // there is no active profile, no stored local profiles or no matching entry.
        Profile activeProfile = ProfileManager.getInstance().getActiveProfile();
        LocalProfiles localProfiles = Preferences.getInstance().getLocalProfiles();
        if (activeProfile != null && localProfiles != null) {
            for (LocalProfileData data : localProfiles.local_profiles) {
                if (data.profile_id.equalsIgnoreCase(activeProfile.profile_id)) {
                    return data.last_channel_id;
                }
            }
        }
        return "";
    }

    public static boolean isPlayableChannel(ChannelItem channel) {
        // Playable means non-null, carrying a "play::<device name>" entry in drmRights, and
        // entitled to the channel's SKUs.
        return channel != null
                && matchesListEntry("play", channel.drmRights)
                && VendingManager.getInstance().isEntitled(channel.skuIds);
    }


    public static String getEncodedDeviceParams() {
        // URL-safe Base64 without line breaks, so the result can be placed in a URL; getBytes uses
        // the platform default charset.
        return Base64.encodeToString(getDeviceQueryString().getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * Deletes depth first: a directory's children go before the directory, the walk stops at the
     * first child that fails, and the directory itself is then kept; a null path returns false and
     * a plain file is deleted directly.
     */
    public static boolean deleteRecursively(File pathFile, boolean log) {
        boolean success = true;
        if (pathFile != null && pathFile.isDirectory()) {
            String[] children = pathFile.list();
            for (String aChildren : children) {
                boolean isSubFileDeleted = deleteRecursively(new File(
                        pathFile, aChildren), log);
                if (log) {
                    // The child name is logged before its result is checked, so a logged name does
                    // not prove the child was deleted.
                    RemoteLogHub.getInstance().log("s", EventConstants.LogLevel.DEBUG, "file deleted:{}", aChildren);
                }
                if (!isSubFileDeleted) {
                    success = false;
                    break;
                }
            }
        }
        // Example: if every child of a directory is removed, the empty directory is deleted and
        // its result returned; if any child failed, false is returned and no delete is tried.
        success = success ? pathFile != null && pathFile.delete() : false;
        return success;
    }

    public static void saveLastViewedChannel(ChannelItem channelItem) {
        // Updates the matching local profile entry or appends a new one for the active profile,
        // creating the container when none is stored, then writes the whole object back to
        // preferences.
        String activeAccountId = ProfileManager.getInstance().getActiveProfileId();
        LocalProfiles localProfiles = Preferences.getInstance().getLocalProfiles();
        boolean found = false;
        if (localProfiles != null) {
            for (LocalProfileData data : localProfiles.local_profiles) {
                if (data.profile_id.equalsIgnoreCase(activeAccountId)) {
                    data.last_channel_id = channelItem.id;
                    found = true;
                    break;
                }
            }
        } else {
            localProfiles = new LocalProfiles();
        }
        if (!found) {
            LocalProfileData profile = new LocalProfileData();
            profile.profile_id = activeAccountId;
            profile.last_channel_id = channelItem.id;
            localProfiles.local_profiles.add(profile);
        }
        RemoteLogHub.getInstance().log("s", EventConstants.LogLevel.DEBUG, "Stored last viewed (Channel {} - {}) to account id : {}", channelItem.channelNumber, channelItem.title, ProfileManager.getInstance().getActiveProfileAccountId());
        Preferences.getInstance().setLocalProfiles(localProfiles);
    }

    public static String getSystemProperty(String key) {
        String value = null;

        try {
            // Reaches android.os.SystemProperties.get(String) through reflection because that
            // class is not in the public SDK; any failure is logged, null is returned, and the
            // value is logged at debug either way.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            value = (String) get.invoke(null, key);
        } catch (Exception e) {
            RemoteLogHub.getInstance().log("s", EventConstants.LogLevel.ERROR, "Error reading system property: {}", e);
        }

        RemoteLogHub.getInstance().logDebug("s", "Read system property: {} value: {}", key, value);
        return value;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // ANDROID_ID is scoped to the device, and on newer platforms also to the app signing key;
        // the lint check for hardware ids is suppressed here.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean matchesListEntry(String value, List<String> list) {
        // Builds "value::deviceName" and requires an exact entry in the list, e.g. "play" on a
        // device named Tab becomes "play::Tab"; when StringUtils.hasItems is false for the list,
        // the result is false.
        StringBuilder entry = new StringBuilder(value).append("::").append(AppManager.getDeviceName());
        return StringUtils.hasItems(list) ? list.contains(entry.toString()) : false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getCompatDrawable(Context context, int drawable) {
        return context.getResources().getDrawable(drawable, context.getTheme());
    }

    public static String getLanguageSuffix(ContentData contentData) {
        // Returns empty text unless the feature flag is on and the language template renders
        // non-empty, so callers can append the result unconditionally.
        if (FeatureFlags.getEnableLanguageMetadata()) {
            String langCode = TemplateRenderer.render(contentData, " {lang_code}");
            if (StringUtils.isNotEmpty(langCode)) {
                return " " + langCode;
            }
        }

        return "";
    }

    /**
     * clear app data, excluding files in param exclusions
     *
     * @param context    app caller
     * @param exclusions files to be excluded of deletion
     * @param log        to be written to debug log
     */
    public static void clearAppDataExcept(Context context, String[] exclusions, boolean log) {
        // The app's data directory is taken as the parent of the cache directory, and each
        // top-level entry in it is either kept or deleted recursively.
        File cacheDir = context.getCacheDir();
        File appDir = new File(cacheDir.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                boolean isExcluded = false;
                if (exclusions != null) {
                    for (String exclusion : exclusions) {
                        // An exclusion matches ignoring case as plain text, or as a whole-string
                        // regex with case respected; e.g. {"lib.*"} keeps "lib" and "libs", and an
                        // invalid regex throws PatternSyntaxException unless the plain comparison
                        // already matched.
                        if (s.equalsIgnoreCase(exclusion)
                                || s.matches(exclusion)) {
                            isExcluded = true;
                            break;
                        }
                    }
                }
                if (!isExcluded) {
                    deleteRecursively(new File(appDir, s), log);
                    if (log) {
                        RemoteLogHub.getInstance().log("s", EventConstants.LogLevel.INFO, "**************** File /data/data/APP_PACKAGE/{} DELETED *******************", s);
                    }
                } else if (log) {
                    RemoteLogHub.getInstance().log("s", EventConstants.LogLevel.DEBUG, "**************** skip file /data/data/APP_PACKAGE/{} from deleted ***************", s);
                }
            }
        }
    }

    public static void enableHardwareLayer(View view) {
        // Applies only below API 23 and does nothing for a null view.
        if (view != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    public static String stripAppPrefix(String key) {
        // Drops everything up to the first colon of an "app:" key, so "app:title" becomes "title";
        // null, empty and other keys come back unchanged.
        if (StringUtils.isNotEmpty(key) && key.startsWith("app:")) {
            return key.substring(key.indexOf(':') + 1);
        } else {
            return key;
        }
    }

    public static void disableHardwareLayer(View view) {
        if (view != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    public static boolean isBlackoutEnabled(ChannelItem channel) {
        if (channel != null) {
            // The global preference forces blackout for any non-null channel; otherwise the
            // metadata value decides, and Boolean.parseBoolean accepts only "true" ignoring case.
            if (AppConfigOverrides.getBooleanOverride(AppStrings.pref_blackout_enable_on_all_channels) == Boolean.TRUE) {
                return true;
            }

            String blackoutSupported = ContentUtils.getExtendedMetaValue("em_blackout_supported_bsi", channel.extendedMetadata);
            return blackoutSupported != null && Boolean.parseBoolean(blackoutSupported);
        }

        return false;
    }

    public static String getTitleWithLanguage(ContentData contentData) {
        // The subtitle takes precedence over the title, the title is the fallback, empty text is
        // used when both are empty, and the language suffix is appended in every case.
        String title = "";
        if (StringUtils.isNotEmpty(contentData.getSubtitle())) {
            title = contentData.getSubtitle();
        } else if (StringUtils.isNotEmpty(contentData.title)) {
            title = contentData.title;
        }

        return new StringBuilder(title).append(getLanguageSuffix(contentData)).toString();
    }

    public static String formatDuration(long sec) {
        // Hours appear only when non-zero: 3725 seconds gives "1:02:05" and 125 gives "2:05";
        // minutes are not padded when there is no hours part.
        int seconds = (int) (sec % 60);
        int minutes = (int) (sec / 60) % 60;
        int hours = (int) (sec / (60 * 60));
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%d:%02d", minutes, seconds);
        }
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Any NameNotFoundException means the package is treated as not installed.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean containsIgnoreCase(String str, List<String> listOfStr) {
        // Compares whole strings ignoring case; a null str never matches.
        for (String element : listOfStr) {
            if (element.equalsIgnoreCase(str)) {
                return true;
            }
        }

        return false;
    }

    public static String getArtistName(VideoOnDemandData data) {
        // Returns the first value of the first artist metadata entry that has values; with null
        // data, no metadata or no such entry, the result is empty text.
        List<ExtendedMetaData> metadataAttribute = data != null ? data.extended_metadata_attribute : null;
        if (StringUtils.hasItems(metadataAttribute) && StringUtils.isNotEmpty("em_artist_name_tsi")) {
            for (ExtendedMetaData metaData : metadataAttribute) {
                if (metaData.fieldName.equals("em_artist_name_tsi") && StringUtils.hasElements(metaData.fieldValue)) {
                    return metaData.fieldValue.get(0);
                }
            }
        }
        return "";
    }

    public static void setRatingIcon(ImageView ratingIcon, FilterSubcategory item) {
        Drawable ratingDrawable = null;
        // Only parental filter items other than ALL get an icon, and the first rating type that
        // matches picks the drawable; any other item hides the view with GONE.
        if (FilterCategory.Type.FILTER_CAT_PARENTAL == item.getCategory().getType() && !FilterType.ALL.mValue.equals(item.getId())) {
            Resources resources = AppManager.getAppContext().getResources();
            if (FilterType.RATING_KIDS.matches(item.getId())) {
                ratingDrawable = resources.getDrawable(DrawableIds.ratings_kids_all);
            } else if (FilterType.RATING_FAMILY.matches(item.getId())) {
                ratingDrawable = resources.getDrawable(DrawableIds.ratings_family_all);
            } else if (FilterType.RATING_TEENS.matches(item.getId())) {
                ratingDrawable = resources.getDrawable(DrawableIds.ratings_teens_all);
            } else if (FilterType.RATING_ADULT.matches(item.getId())) {
                ratingDrawable = resources.getDrawable(DrawableIds.ratings_adult_all);
            } else if (FilterType.RATING_NO_RATING.matches(item.getId())) {
                ratingDrawable = resources.getDrawable(DrawableIds.ratings_not_rated_all);
            }
        }

        if (ratingDrawable != null) {
            ratingIcon.setImageDrawable(ratingDrawable);
            ratingIcon.setVisibility(View.VISIBLE);
        } else {
            ratingIcon.setVisibility(View.GONE);
        }
    }

    public static boolean isChannelBlackedOut(String channelId) {
        // An unknown channel id resolves to null, which isBlackoutEnabled treats as false.
        ChannelItem channel = AppManager.coreManager.getPlaybackManager().getChannelById(channelId);
        return isBlackoutEnabled(channel);
    }

    public static String getDeviceQueryString() {
        String deviceDetails;
        try {
            // Each value is URL-encoded, so a model "A B" becomes "A+B"; UTF-8 support is required
            // on every Java platform, and the raw fallback keeps the same key order.
            deviceDetails = String.format("device_type=%s&lang=%s&platform=%s",
                    URLEncoder.encode(AppManager.getDeviceModel(), "UTF-8"),
                    URLEncoder.encode(new DictionaryLocale().getLocaleCode(), "UTF-8"),
                    URLEncoder.encode("android", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            deviceDetails = String.format("device_type=%s&lang=%s&platform=%s",
                    AppManager.getDeviceModel(),
                    new DictionaryLocale().getLocaleCode(),
                    "android");
        }

        return deviceDetails;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static int getColorCompat(Context context, int color) {
        // Uses the themed color lookup on API 23 and later, and the older lookup without a theme
        // below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(color, context.getTheme());
        } else {
            return context.getResources().getColor(color);
        }
    }

    public static void setFullscreen(Window window, boolean fullscreen) {
        // With true, content is laid out behind the status and navigation bars while the bars stay
        // shown; with false, the flags also hide the navigation and status bars in immersive mode.
        if (fullscreen) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public static void openPlayStore(String packageName, Activity activity) {
        try {
            // Tries the store app's market scheme first and falls back to the store's web page
            // when no activity handles it; each link is tracked only after its startActivity
            // succeeds, and if both fail the error is logged.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
            Analytics.trackExternalLink("market://details?id=" + packageName);
        } catch (ActivityNotFoundException anfe) {
            try {
                activity.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                Analytics.trackExternalLink("https://play.google.com/store/apps/details?id=" + packageName);

            } catch (ActivityNotFoundException anfe2) {
                RemoteLogHub.getInstance().log("Intent", EventConstants.LogLevel.ERROR, "No activity found to open Playstore for package "
                        + packageName + " Exception: " + anfe2);
            }
        }
    }

    public static void launchApp(Activity activity, String remotePackageName) {

        PackageManager manager = activity.getPackageManager();
        // The launch intent is null when the package is missing or has no launcher activity, and
        // the call then does nothing; the link is tracked before startActivity, so it is counted
        // even if starting fails.
        Intent i = manager.getLaunchIntentForPackage(remotePackageName);
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Analytics.trackExternalLink(remotePackageName);
            try {
                activity.startActivity(i);
            } catch (ActivityNotFoundException anfe) {
                RemoteLogHub.getInstance().log("Intent", EventConstants.LogLevel.ERROR, "No Launch Activity found for package: " + remotePackageName);
            }
        }
    }

    public static RecentsListItem buildRecentsItem(ContentData contentData, long duration) {
        // The duration argument is stored as the stream position, while the item's duration comes
        // from the recording or else from contentData.startTime; category is the SKU ids joined as
        // CSV and creation time is the server's current time.
        RecentsListItem recentsItem = new RecentsListItem();
        recentsItem.ref_id = contentData.contentId;
        recentsItem.ref_type = contentData.refType;
        recentsItem.current_stream_position = String.valueOf(duration);
        recentsItem.category = StringUtils.joinCsv(contentData.getSkuIds());
        recentsItem.creation_time = TimeUtil.serverNowMillis();
        recentsItem.em_format = contentData.network;
        if (contentData.recording != null) {
            recentsItem.duration = String.valueOf(getRecordingDuration(contentData.recording));
        } else {
            recentsItem.duration = String.valueOf(contentData.startTime);
        }
        // Both values are parsed back from the strings just written; e.g. position 570 and total
        // 600 give 570 >= 570, so the item is marked completed.
        long startTime = Long.valueOf(recentsItem.current_stream_position);
        long totalDuration = Long.valueOf(recentsItem.duration);
        recentsItem.completed = isNearlyComplete(totalDuration, startTime);

        return recentsItem;
    }

    /**
     * Determine if the duration is near completion
     */
    public static boolean isNearlyComplete(long totalDuration, long startTime) {
        // The 95% threshold is inclusive: a total of 1000 needs a position of at least 950, and a
        // total of 0 marks any non-negative position complete.
        return startTime >= totalDuration * 0.95;
    }

    /**
     * Searches all details, will not retry in case of server failure.
     */
    public static Observable<SearchDetailsResponse> searchDetails(GuideAPI api, Map<String, String> params, String searchTerm) {
        return searchDetailsPaged(api, params, null, Schedulers.io(), true, searchTerm);
    }

    /**
     * Picks the grouped or plain endpoint and the term or no-term variant, prepends the hits
     * gathered so far to each page, and emits once the gathered count equals total.
     */
    public static Observable<SearchDetailsResponse> searchDetailsPaged(final GuideAPI api, final Map<String, String> params, final SearchDetailsResponse previousResults, final Scheduler scheduler, final boolean groupByAsset, final String searchTerm) {
        Observable<SearchDetailsResponse> observable;
        if (StringUtils.isNotEmpty(searchTerm)) {
            observable = groupByAsset ?
                    api.searchDetailsWithSharedGroupingV2(MobiRestConnector.CACHE_TIME_DEFAULT, searchTerm, params) :
                    api.searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, searchTerm, params);
        } else {
            observable = groupByAsset ?
                    api.searchDetailsWithSharedGroupingV2(MobiRestConnector.CACHE_TIME_DEFAULT, params) :
                    api.searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, params);
        }
        return observable.flatMap(response -> {
            if (previousResults != null) {
                response.hits.addAll(0, previousResults.hits);
            }
            if (response.total == response.hits.size()) {
                return Observable.just(response);
            } else {
                // Writes the next offset into the caller's params map, so the map must be mutable
                // and still holds the last offset afterwards; e.g. a total of 250 with pages of
                // 100 requests offsets 100 and 200 before emitting.
                params.put("offset", Integer.toString(response.hits.size()));
                return searchDetailsPaged(api, params, response, scheduler, groupByAsset, searchTerm);
            }
        })
                .subscribeOn(scheduler);
    }

    /**
     * Animates alpha between 0.2 to 1.0.
     *
     * @return the animation object for performing blink animation
     */
    public static Animation createBlinkAnimation() {
        final Animation anim = new AlphaAnimation(0.2f, 1.0f);
        // With REVERSE mode each repeat plays backwards, so one dim-to-bright-to-dim cycle takes
        // 1600 ms; the animation never ends on its own and must be cancelled by the caller.
        anim.setDuration(800L);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        return anim;
    }

    /**
     * Determines if the {@link TextView} is currently Ellipsized.
     *
     * @param textView the text view
     * @return true if the text view is ellipsized, otherwise false.
     */
    public static boolean isTextEllipsized(TextView textView) {
        boolean ellipsized = false;
        // Only the last laid-out line is checked; before the first layout pass getLayout returns
        // null and the result is false.
        if (textView != null) {
            final Layout layout = textView.getLayout();
            if (layout != null) {
                final int lineCount = layout.getLineCount();
                if (lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0) {
                    ellipsized = true;
                }
            }
        }
        return ellipsized;
    }

    public static int getTextResourceId(AttributeSet attrs) {
        // Returns the resource id behind android:text, or -1 when the attribute is absent or is
        // not a resource reference.
        return attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
    }

    /**
     * Hide the on screen keyboard
     */
    public static void hideKeyboard(View view) {
        if (view != null) {
            // Uses the view's window token, so the view should be attached; nothing happens for a
            // null view or when the input method manager reports no active input.
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    public static String getLanguageLabel(ContentData contentData) {
        // Appends a bullet between spaces, e.g. "English" becomes "English • "; with no language,
        // empty text is returned.
        String lang = TemplateRenderer.render(contentData, "{lang}");
        if (StringUtils.isNotEmpty(lang)) {
            return lang + " " + "\u2022" + " ";
        }
        return "";
    }

    public static void setViewAlpha(View view, float alpha) {
        if (view == null) {
            return;
        }
        // Below API 23 the alpha change is wrapped in a temporary hardware layer that is then set
        // to NONE, which also drops any layer type the view had before.
        if (Build.VERSION.SDK_INT < 23) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            view.setAlpha(alpha);
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        } else {
            view.setAlpha(alpha);
        }
    }

    public static Activity findActivity(Dialog appCompatDialog) {
        // Tries the owner activity, then the dialog context, then a single unwrap of a
        // ContextWrapper; Activity is checked first because an activity is itself a
        // ContextWrapper, and deeper wrapping yields null.
        Activity activity = appCompatDialog.getOwnerActivity();
        if (activity != null) {
            return activity;
        }

        if (appCompatDialog.getContext() instanceof Activity) {
            activity = (Activity) appCompatDialog.getContext();
        } else if (appCompatDialog.getContext() instanceof ContextWrapper) {
            Context context = ((ContextWrapper) appCompatDialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
        }

        return activity;
    }

    public static void doNothing() {
        /* leave intentionally blank */
    }

    public static String urlEncode(String param) {
        // Null input gives empty text; if encoding fails, the error is logged and null is
        // returned; spaces are encoded as "+".
        String result = null;
        if (param == null) {
            return "";
        }

        try {
            result = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RemoteLogHub.getInstance().log("s", EventConstants.LogLevel.ERROR, "Failed to encode param with exception {}", e.getMessage());
        }

        return result;
    }

    public static void showErrorDialog(ErrorDisplayInfo errorData, final ErrorDismissListener listener) {
        // The alert type is AUTHENTICATION_ERROR whatever errorData holds; it cannot be cancelled
        // and is shown without an activity, with the listener called on dismiss.
        ErrorAlertBuilder errorAlertBuilder = new ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR);
        errorAlertBuilder.titleId = errorData.getTitle();
        errorAlertBuilder.message = errorData.getMessage();
        ErrorAlertBuilder builder = errorAlertBuilder.setExtraText(errorData.getCode());
        builder.setCancelable(false);
        builder.dismissListener2 = listener;
        builder.showWithoutActivity();
    }

    public static Long getRecordingDuration(Recording recording) {
        // An active recording measures from the range start to its scheduled end_time, e.g. start
        // 1000 and end 4600 give 3600; a finished one uses the range's own end.
        RecordingUtils.TimeRange timeRange = RecordingUtils.instance.getRecordingTimeRange(recording);
        if (RecordingUtils.instance.isActiveRecording(recording)) {
            return recording.end_time - timeRange.getStart();
        } else {
            return timeRange.getEnd() - timeRange.getStart();
        }
    }
}
