package d.a.a.a.b.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.crashlytics.Crashlytics;
import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.DalnoVik;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.rest.data.sharedref.SharedRefBaseObject;
import com.symerex.client.util.NetworkType;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.constants.VendingConstants;

import app.track.model.StringUtils;
import app.base.AppStrings;
import app.base.ConfigResourceIds;
import app.client.core.mobile.base.analytics.dimensions.AdInfo;
import app.client.core.mobile.base.analytics.dimensions.AnalyticsEvent;
import app.client.core.mobile.base.analytics.dimensions.BrowseInfo;
import app.client.core.mobile.base.analytics.dimensions.CommonInfo;
import app.client.core.mobile.base.analytics.dimensions.ContentInfo2;
import app.client.core.mobile.base.analytics.dimensions.DeviceInfo;
import app.client.core.mobile.base.analytics.dimensions.ErrorInfo2;
import app.client.core.mobile.base.analytics.dimensions.LocationInfo;
import app.client.core.mobile.base.analytics.dimensions.EventInfo;
import app.client.core.mobile.base.analytics.dimensions.OfferInfo2;
import app.client.core.mobile.base.analytics.dimensions.PinInfo2;
import app.client.core.mobile.base.analytics.dimensions.PurchaseInfo;
import app.client.core.mobile.base.analytics.dimensions.SessionInfo;
import app.client.core.mobile.base.analytics.dimensions.StreamInfo;
import app.client.core.mobile.base.analytics.dimensions.SubscriptionInfo;
import app.client.core.mobile.base.analytics.dimensions.UpgradeInfo2;
import app.client.core.mobile.base.analytics.dimensions.VideoInfo;
import d.a.a.a.b.epg.ChannelItem;
import d.a.a.a.b.epg.ProgramItem;
import app.analytics.RemoteLogHub;
import app.offers.PurchaseManager;
import app.settings.AppConfigOverrides;
import app.subscribe.TimeUtil;
import app.vending.Offer;
import app.offer.model.OfferDetails;
import app.content.util.ContentUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Facilitates the use of GA with its singleton tracker.
 */
public class Analytics
{
	/**
	 * All state is static and shared by every caller. Only commonInfo and locationInfo are created at declaration,
	 * and the other info objects must be set before the track methods that apply them. The tracker
	 * stays null until init.
	 */
	public static Tracker tracker;
	/**
	 * The default is false, so no hits are sent until this is set.
	 */
	public static boolean analyticsEnabled;

	/**
	 * Used only to read the network type in updateNetworkInfo.
	 */
	public static Context context;

	/**
	 * Used to track the last view sent to analytics
	 */
	public static String screenName;

	public static DeviceInfo deviceInfo;

	/**
	 * Keeps track of information that is specific to the content.
	 */
	public static ContentInfo2 contentInfo;

	/**
	 * Dimensions and metrics that are sent with every event.
	 */
	public static CommonInfo commonInfo = new CommonInfo();
	/** keeps track of information that is specific to the video */
	public static VideoInfo videoInfo;
	public static SessionInfo sessionInfo;
	public static EventInfo eventInfo;
	/** keeps track of information that is specific to the stream */
	public static StreamInfo streamInfo;
	public static UpgradeInfo2 upgradeInfo;
	/** Tracks the error state */
	public static ErrorInfo2 errorInfo;
	/**
	 * Keeps track of purchase data for offers during the purchase, consent,
	 * check, and result steps.
	 */
	public static PurchaseInfo purchaseInfo;
	/** Keeps track of any offer related data */
	public static OfferInfo2 offerInfo;
	/**
	 * Keeps track of information related to any segment users are placed in.
	 */
	public static SubscriptionInfo subscriptionInfo;
	/** Keeps track of analytics event information */
	public static AnalyticsEvent analyticsEvent;
	public static BrowseInfo browseInfo;
	/** keeps track of information that is specific to ads */
	public static AdInfo adInfo;
	public static PinInfo2 pinInfo;
	/** Keeps track of the last location check and emergency alert */
	public static LocationInfo locationInfo = new LocationInfo();

	// ============================================================================================

	public static HitBuilders.EventBuilder createEventBuilder(String category, String action)
	{
		// Every event starts with a value of 1. trackPinValidation overrides it with its result.
		return new HitBuilders.EventBuilder(category, action).setValue(1L);
	}

	/**
	 * Tries to get the mobi content id
	 *
	 * @param url Could be mobi content id or url
	 * @return mobi content id
	 */
	public static String lastSegment(String url)
	{
		String id = url;

		// a purely numeric value already is the id, otherwise take the last path segment
		if (!Pattern.matches("[0-9]+", id))
			id = url.substring(url.lastIndexOf('/') + 1);

		return id;
	}

	/**
	 * Describes the kind of content for browse events.
	 *
	 * @param data The content data object to display the type of
	 * @return The content data object type to display
	 */
	public static String getContentTypeLabel(ContentData data)
	{
		boolean isRecommended = (data.dataSourceType == ContentDataSource.Type.PROFILE_RECOMMENDATION);

		// This switches on the enum ordinal, so the labels depend on the order in which
		// ContentData's type constants are declared. Ordinal 4 and anything above 5 fall through
		// to the content type check.
		switch (data.dataType.ordinal())
		{
			case 0:
				return "network";
			case 1:
				return "offers";
			case 2:
				return "live channel";
			case 3:
				return "live content";
			case 5:
				return isRecommended ? "recommended show" : "vod show";
			default:
				// Here content type ordinal 1 means movie and 4 means music. Every other value is
				// reported as a clip.
				switch (data.contentType.ordinal())
				{
					case 1:
						return isRecommended ? "recommended movie" : "vod movie";
					case 4:
						return "music";
					default:
						return "vod clip";
				}
		}
	}

	/**
	 * Logs an event with Crashlytics if the crashlytics_log config
	 * override is set to true.
	 *
	 * @param category
	 * @param action
	 */
	public static void logCrashlyticsEvent(String category, String action)
	{
		Boolean logGaToCrashalytics = AppConfigOverrides
				.getBooleanOverride(AppStrings.pref_config_crashlytics_log);

		// An unset override is null and counts as false.
		if (Boolean.TRUE.equals(logGaToCrashalytics))
		{
			Crashlytics.log(1, category, action);
		}
	}

	// ============================================================================================

	/**
	 * Resets the session dimensions and metrics.
	 */
	public static void initSessionInfo()
	{
		sessionInfo = new SessionInfo();
	}

	// ------------------------------------------------------------
	// update methods

	/**
	 * Requests the network information for the client, passes that data to GA
	 * object.
	 */
	public static void updateNetworkInfo()
	{
		// Nothing is updated until deviceInfo exists.
		if (deviceInfo == null)
		{
			return;
		}

		// network type (wifi, data)
		String connectionInfo = NetworkUtil.getNetworkType(Analytics.context);
		deviceInfo.setDimension(2, connectionInfo);

		// the device brand is only sent when not on WiFi or STB
		if (!connectionInfo.equals(NetworkType.WIFI.mNetworkType) &&
				!connectionInfo.equals(NetworkType.STB.mNetworkType))
		{
			deviceInfo.setDimension(86, Build.BRAND);
		}
		else
		{
			// On WiFi or STB the brand is reported as "NA".
			deviceInfo.setDimension(86, "NA");
		}
	}

	/**
	 * Updates the timestamp custom dimension with the current time in millis &
	 * string.
	 */
	public static void updateTimestamps()
	{
		// sessionInfo must exist, because initSessionInfo is never called here. Metric 9 carries
		// epoch millis and dimension 62 carries the formatted time.
		String timestamp = TimeUtil.formatMillis("yyyyMMddhhmmss",
				System.currentTimeMillis());
		sessionInfo.setMetric(9, Long.toString(System.currentTimeMillis()));
		sessionInfo.setDimension(62, timestamp);
	}

	// ------------------------------------------------------------
	// tracking methods

	/**
	 * Logs an event indicating that the video has started.
	 *
	 * @param mode The mode of the player.
	 */
	public static void trackVideoStart(String mode)
	{
		// When analytics is off, a warning is logged and no hit is built. The error loggers call
		// Crashlytics before this check, so those still reach crash reports. logAuthError checks
		// first and skips Crashlytics when analytics is off.
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG,
				"log video start event for \"{}\"", mode);

		HitBuilders.EventBuilder builder = createEventBuilder("video", "video start")
				.setLabel(mode);

		// Each info object applied here must be non-null, or the call throws.
		contentInfo.apply(builder);
		commonInfo.apply(builder);
		deviceInfo.apply(builder);
		videoInfo.apply(builder);
		purchaseInfo.apply(builder);
		subscriptionInfo.apply(builder);
		sessionInfo.apply(builder);
		streamInfo.apply(builder);

		tracker.send(builder.build());
	}

	/**
	 * Sets the common dimension for service call response time
	 *
	 * @param latency
	 */
	public static void setCommonDimension121(String latency)
	{
		commonInfo.setDimension(121, latency);
	}

	/**
	 * Sets the user id on GA
	 *
	 * @param userId
	 */
	public static void setUserId(String userId)
	{
		// base user id
		commonInfo.setDimension(65, userId);

		// set uid (user id)
		if (tracker != null)
		{
			// "&uid" sets the user id on the tracker for all later hits. Dimension 65 is stored
			// either way, so hits carry it even if the tracker appears later.
			tracker.set("&uid", userId);
		}
	}

	/**
	 * Sets the session's metric 2
	 *
	 * @param title
	 */
	public static void setSessionDimension2(String title)
	{
		// Despite the method name, this sets metric 2.
		sessionInfo.setMetric(2, title);
	}

	/**
	 * Sets the session's dimension 17
	 */
	public static void setSessionDimension17(String name)
	{
		sessionInfo.setDimension(17, name);
	}

	/**
	 * Sets the session's metric 15 and dimension 69 (Last Activity)
	 *
	 * @param activity The last activity event name
	 */
	public static void setSessionDimensions69(String activity)
	{
		sessionInfo.setMetric(15, activity);
		// String.valueOf turns a null activity into "null" for the dimension, while the metric
		// receives the raw value.
		sessionInfo.setDimension(69, String.valueOf(activity));
	}

	/**
	 * @param screen Name of the screen tracked
	 */
	public static void setSessionDimensions68(String screen)
	{
		sessionInfo.setDimension(68, screen);
		sessionInfo.setMetric(14, screen);
	}

	public static void logError(String category, String action)
	{
		logCrashlyticsEvent(category, action);
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		// fire specific event to GA
		HitBuilders.EventBuilder builder = createEventBuilder("Error", category)
				.setLabel(action);
		// Each error replaces errorInfo, so only the latest error's details are kept.
		errorInfo = new ErrorInfo2(category);
		errorInfo.apply(builder);

		// The shared dimensions are added only when all three objects exist. The error hit is sent
		// without them otherwise.
		if (null != deviceInfo && null != contentInfo && null != commonInfo)
		{
			deviceInfo.apply(builder);
			contentInfo.apply(builder);
			commonInfo.apply(builder);
		}

		// With no tracker the error is only logged locally.
		if (tracker != null)
		{
			tracker.send(builder.build());
		}
		else
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics tracker not initialized!");
		}
	}

	/**
	 * Sets the initial values for video custom dimensions on live playback.
	 *
	 * @param channel
	 * @param program
	 */
	public static void initLiveVideoInfo(ChannelItem channel,
			ProgramItem program)
	{
		// create object that holds all of the information about the video for
		// consistency with GA
		videoInfo = new VideoInfo();

		// These defaults come first. The program block then fills its values, and the channel
		// block runs last, so with both present the channel wins for title (9), channel title
		// (10), network (13), content type (108) and provider (101).
		videoInfo.setDimension(67, "0");
		videoInfo.setMetric(12, "0");
		videoInfo.setDimension(42, "");

		// This default provider stays unless a channel is given. The channel block replaces it
		// with the name mapped from its media class.
		videoInfo.setDimension(101, "SymeRex");

		if (program != null)
		{
			// The lookup can return null, in which case the channel title is sent as "".
			// program.program must be non-null here.
			ChannelItem programChannel = AppManager.coreManager.getChannelManager()
					.getChannelById(program.program.channel_id);

			// 9 - Title
			videoInfo.setDimension(9, program.program.name);

			// 13 - Cust_Video_Asset_TMS
			videoInfo.setDimension(13,
					StringUtils.join(program.getProgram().provider_networks));

			// 10 - Channel title
			videoInfo.setDimension(10, programChannel != null ? programChannel.title : "");

			videoInfo.setDimension(67, "0");
			videoInfo.setMetric(12, "0");

			// 40 - asset id / program ID
			videoInfo.setDimension(40, program.program.id);

			// 16 - series name
			videoInfo.setDimension(16, program.getProgram().series_name);

			// 63 - series ID
			videoInfo.setDimension(63, program.getProgram().series_id);

			// 108 - Content Type
			videoInfo.setDimension(108, program.program.type);

			// 15 - Asset type
			videoInfo.setDimension(15, "LIVE");

			// 12 - genres list
			videoInfo.setDimension(12,
					StringUtils.join(program.getProgram().genre_list));

			// 132 - Program shared reference ID
			videoInfo.setDimension(132,
					StringUtils.isEmpty(program.getProgram().shared_ref_id) ?
							"mobi:" + program.getProgram().id :
							program.getProgram().shared_ref_id);
		}

		// Title 9 ends up as the channel title when a channel is given, even if a program title
		// was set above.
		if (channel != null)
		{
			// 9 - Title
			videoInfo.setDimension(9, channel.title);

			// 38 - Custom content Channel ID
			videoInfo.setDimension(38, Analytics.lastSegment(channel.id));

			// 10 - Channel title
			videoInfo.setDimension(10, channel.title);

			// 41 Cust content TMS id (mobi id)
			videoInfo.setDimension(41, channel.mediaId);

			// 13 - Cust_Video_Asset_TMS
			videoInfo.setDimension(13, channel.network);

			// 108 - Content Type
			videoInfo.setDimension(108, channel.type);

			// 15 - Asset type
			videoInfo.setDimension(15, "LIVE");

			// 101 - Provider id / Media class
			videoInfo.setDimension(101, getProviderName(channel.mediaClass));
		}
	}

	/**
	 * Sets the initial values for browse custom dimensions/metrics.
	 *
	 * @param screenName
	 * @param section
	 * @param subSection
	 * @param grid
	 * @param label
	 */
	public static void initBrowseInfo(String screenName, String section,
			String subSection, String grid, String label)
	{
		// create browse object that holds all of the metadata about the
		// individual browse selection
		browseInfo = new BrowseInfo(screenName, section, subSection, grid,
				label);
	}

	/**
	 * A null or empty id list, or a null result from vending, leaves purchaseInfo and
	 * subscriptionInfo as they were.
	 */
	public static void updateOffers(List<String> offerIds)
	{
		List<OfferDetails> offerDetails;

		if (StringUtils.isNotEmpty(offerIds))
		{
			VendingManager vending = VendingManager.getInstance();
			offerDetails = vending.getOfferDetails(offerIds, vending.getOffers(offerIds));
		}
		else
		{
			offerDetails = null;
		}

		if (offerDetails != null)
		{
			initPurchaseInfo(offerDetails);
			initSubscriptionInfo(offerDetails);
		}
	}

	public static void initVideoInfo()
	{
		videoInfo = new VideoInfo();
	}

	/**
	 * Sends upgrade involved events to GA.
	 *
	 * @param action            The action that has occurred.
	 * @param initiatorScreenId The screen id that triggered the upgrade.
	 * @param url               The url of the upgrade screen.
	 * @param contentType       The content type.
	 */
	public static void trackUpgradeConsent(String action,
			String initiatorScreenId, String url, String contentType)
	{
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		// fire specific event to GA
		HitBuilders.EventBuilder builder = createEventBuilder("upgrade",
				"upgrade consent")
				.setLabel(action);

		// related to user's upgrade action
		upgradeInfo.setDimension(43, initiatorScreenId);
		// The consent event puts the url in dimension 107, which trackUpgradeCheck fills with the
		// trigger type. These values stay on upgradeInfo after the hit.
		upgradeInfo.setDimension(107, url);
		upgradeInfo.setMetric(20, contentType);

		deviceInfo.apply(builder);
		contentInfo.apply(builder);
		commonInfo.apply(builder);

		upgradeInfo.apply(builder);

		tracker.send(builder.build());
	}

	public static void logSubscriptionError(String category, String action)
	{
		logCrashlyticsEvent(category, action);
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		// fire specific event to GA
		HitBuilders.EventBuilder builder = createEventBuilder("error_subscription",
				category)
				.setLabel(action);
		errorInfo = new ErrorInfo2(category);
		errorInfo.apply(builder);

		deviceInfo.apply(builder);
		contentInfo.apply(builder);
		commonInfo.apply(builder);

		tracker.send(builder.build());
	}

	/**
	 * Initializes class level subscription segment/type variable.
	 *
	 * @param offerDetails The user's current offer detail information.
	 */
	public static void initSubscriptionInfo(List<OfferDetails> offerDetails)
	{
		// The segment is derived from the offers' purchase states. TRIAL_ACTIVE together with
		// MRC_ACTIVE gives "Trial & Subscribed", FREE alone gives "Subscribed", and no matching
		// states leaves it null.
		final String TRIAL = "Trial";
		final String SUBSCRIBED = "Subscribed";

		final String TRIAL_AND_SUBSCRIBED = "Trial & Subscribed";

		// Maintain a list of statuses, either TRIAL or SUBSCRIBED for each
		// offer
		ArrayList<String> statuses = new ArrayList<>();

		if (StringUtils.isNotEmpty(offerDetails))
		{
			for (OfferDetails detail : offerDetails)
			{
				// Each offer id is expected to resolve to an offer, because its purchase state is
				// read directly.
				VendingConstants.PURCHASE_STATE purchaseState = VendingManager.getInstance()
						.getOffer(detail.offerData.offer_id).getPurchaseState();

				boolean isTrial =
						(purchaseState == VendingConstants.PURCHASE_STATE.TRIAL_ACTIVE
								|| purchaseState == VendingConstants.PURCHASE_STATE.TRIAL_CANCELED);
				boolean isFree = purchaseState == VendingConstants.PURCHASE_STATE.FREE;
				boolean isPaid =
						(purchaseState == VendingConstants.PURCHASE_STATE.MRC_ACTIVE
								|| purchaseState == VendingConstants.PURCHASE_STATE.MRC_CANCELED
								|| purchaseState == VendingConstants.PURCHASE_STATE.PREPAID);

				if (isTrial)
				{
					statuses.add(TRIAL);
				}
				else if (isFree || isPaid)
				{
					statuses.add(SUBSCRIBED);
				}
			}
		}

		// Analyze statuses to set final segment
		String segment = null;

		// No statuses leaves the segment null
		if (!statuses.isEmpty())
		{
			// Then set the value based on the statuses in the list
			if (statuses.contains(TRIAL))
			{
				segment = (statuses.contains(SUBSCRIBED) ?
						TRIAL_AND_SUBSCRIBED :
						TRIAL);
			}
			else
			{
				// No trial entry, so everything else is
				// considered a subscribed type
				segment = SUBSCRIBED;
			}
		}

		// subscriptionInfo is always replaced, even when the segment is null.
		subscriptionInfo = new SubscriptionInfo(segment);
	}

	/**
	 * Reports an event indicating the last visible index that the user can see
	 * in the browser.
	 */
	public static void trackLastVisibleIndex()
	{
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		// The label is browse dimension 95, so initBrowseInfo must have run first.
		HitBuilders.EventBuilder builder = createEventBuilder("Browse",
				"Last Visible Index")
				.setLabel(browseInfo.getDimension(95));
		deviceInfo.apply(builder);
		contentInfo.apply(builder);
		commonInfo.apply(builder);
		browseInfo.apply(builder);

		// fire event
		tracker.send(builder.build());
	}

	public static void logNetworkError(String category, String action)
	{
		logCrashlyticsEvent(category, action);
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		// fire specific event to GA
		HitBuilders.EventBuilder builder = createEventBuilder("error_network",
				category)
				.setLabel(action);
		errorInfo = new ErrorInfo2(category);
		errorInfo.apply(builder);

		// Device and content info are added only together. Common info is always added.
		if (null != deviceInfo && null != contentInfo)
		{
			deviceInfo.apply(builder);
			contentInfo.apply(builder);
		}

		commonInfo.apply(builder);

		if (tracker != null)
		{
			tracker.send(builder.build());
		}
		else
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics tracker not initialized!");
		}
	}

	/**
	 * Tracks a screen view. Tracks the information managed by {@link Analytics}
	 * automatically.
	 *
	 * @param screenName The screen name to send with this hit.
	 */
	public static void trackScreenView(String screenName)
	{
		// A null or empty name is ignored completely and adds no entry to the crash trail.
		if (screenName == null || screenName.isEmpty())
		{
			return;
		}

		// only send a hit when the screen changed
		if (!screenName.equals(Analytics.screenName) && tracker != null)
		{
			if (analyticsEnabled)
			{
				tracker.setScreenName(screenName);

				// Every screen view carries dimension 83 as "MOBILE".
				HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder()
						.setCustomDimension(83, "MOBILE");

				if (deviceInfo != null)
				{
					deviceInfo.apply(builder);
				}

				// The screen names in shop section are mostly related to
				// buying a subscription so the videoInfo can be confusing
				if (videoInfo != null)
				{
					// Screens under "Shop/" carry video dimensions only when PurchaseManager asks
					// for content info. trackShopItemWithOffer builds these names.
					if (screenName.contains("Shop/"))
					{
						if (PurchaseManager.getInstance().isContentInfoGA())
						{
							videoInfo.apply(builder);
						}
					}
					else
					{
						videoInfo.apply(builder);
					}
				}

				if (contentInfo != null)
				{
					contentInfo.apply(builder);
				}

				if (purchaseInfo != null)
				{
					purchaseInfo.apply(builder);
				}

				commonInfo.apply(builder);

				tracker.send(builder.build());
			}

			Analytics.screenName = screenName;
		}

		// keep a trail of the last screens for crash reports
		Crashlytics.setCustomKey("last_screen_view", screenName);

		// The trail is updated on every call, including repeats of the current screen that send no
		// hit. Screens with no code in ScreenTrail.codes are recorded as '?'.
		Character charCode = ScreenTrail.codes.get(screenName);

		if (charCode == null)
		{
			charCode = Character.valueOf('?');
		}

		ScreenTrail.trail += charCode;

		// One character is added per call, so trimming the oldest character keeps the trail at no
		// more than the last 100 screens.
		if (ScreenTrail.trail.length() > 100)
		{
			ScreenTrail.trail = ScreenTrail.trail.substring(1);
		}

		Crashlytics.setCustomKey(ScreenTrail.trailKey, ScreenTrail.trail);

		RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.INFO,
				"Screen View: " + screenName);
	}

	/**
	 * Logs an event with the start status.
	 *
	 * @param mode
	 */
	public static void trackVideoPlay(String mode)
	{
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		// event
		HitBuilders.EventBuilder builder = createEventBuilder("video", "video play")
				.setLabel(mode);

		contentInfo.apply(builder);
		commonInfo.apply(builder);
		deviceInfo.apply(builder);
		videoInfo.apply(builder);
		purchaseInfo.apply(builder);
		subscriptionInfo.apply(builder);
		sessionInfo.apply(builder);
		streamInfo.apply(builder);

		tracker.send(builder.build());
	}

	/**
	 * Sends upgrade involved events.
	 */
	public static void trackUpgradeCheck(String action, String initiatorScreenId,
			String triggerType, String contentType)
	{
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		// fire specific event
		HitBuilders.EventBuilder builder = createEventBuilder("upgrade",
				"upgrade check")
				.setLabel(action);

		// related to user's upgrade action
		upgradeInfo.setDimension(107, triggerType);
		upgradeInfo.setDimension(43, initiatorScreenId);
		upgradeInfo.setMetric(20, contentType);

		deviceInfo.apply(builder);
		contentInfo.apply(builder);
		commonInfo.apply(builder);

		upgradeInfo.apply(builder);

		tracker.send(builder.build());
	}

	public static void logAuthError(String category, String action)
	{
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		logCrashlyticsEvent(category, action);
		// fire specific event
		HitBuilders.EventBuilder builder = createEventBuilder("error_auth",
				category)
				.setLabel(action);
		errorInfo = new ErrorInfo2(category);
		// error category, action
		errorInfo.apply(builder);

		if (null != deviceInfo && null != contentInfo)
		{
			deviceInfo.apply(builder);
			contentInfo.apply(builder);
		}

		commonInfo.apply(builder);

		tracker.send(builder.build());
	}

	/**
	 * Logs the url or part of the url of an external link with GA.
	 *
	 * @param url
	 */
	public static void trackExternalLink(String url)
	{
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		HitBuilders.EventBuilder builder = createEventBuilder("Browse",
				"External Link Selected")
				.setLabel(url);
		deviceInfo.apply(builder);
		contentInfo.apply(builder);
		commonInfo.apply(builder);

		tracker.send(builder.build());
	}

	public static void trackRecordings(String category, String action)
	{
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		// fire specific event to GA
		HitBuilders.EventBuilder builder = createEventBuilder("Recordings",
				category)
				.setLabel(action);

		deviceInfo.apply(builder);
		contentInfo.apply(builder);
		commonInfo.apply(builder);
		videoInfo.apply(builder);

		tracker.send(builder.build());
	}

	/**
	 * Logs when a search result has been chosen.
	 *
	 * @param name The name of the item selected.
	 */
	public static void trackSearchResult(String name)
	{
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		// fire specific event
		HitBuilders.EventBuilder builder = createEventBuilder("Search",
				"Result Selected")
				.setLabel(name);
		deviceInfo.apply(builder);
		contentInfo.apply(builder);
		commonInfo.apply(builder);
		videoInfo.apply(builder);
		purchaseInfo.apply(builder);

		tracker.send(builder.build());
	}

	/**
	 * Tracks an error message with a custom description.
	 *
	 * @param category The Google Analytics event category
	 * @param action   The Google Analytics event action
	 * @param title    The error title
	 * @param message  The error message
	 */
	public static void logTitledError(String category, String action,
			String title, String message)
	{
		String error = "Title" + title + ", message: " + message;
		logCrashlyticsEvent(category, error);
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		HitBuilders.EventBuilder builder = createEventBuilder(category, action)
				.setLabel(error);

		// The error info here is built from the action, not the category as in the other error
		// loggers.
		errorInfo = new ErrorInfo2(action);
		errorInfo.apply(builder);

		videoInfo.apply(builder);

		deviceInfo.apply(builder);
		contentInfo.apply(builder);
		commonInfo.apply(builder);

		tracker.send(builder.build());
	}

	/**
	 * Sends the event for when the user selects to view a grid item or opens
	 * the details page in some way.
	 */
	public static void trackDetailPageSelected()
	{
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		// analyticsEvent must have been set by one of the initAnalyticsEvent methods.
		HitBuilders.EventBuilder builder = createEventBuilder("Browse",
				"Detail Page Selected")
				.setLabel(analyticsEvent.getEventLabel());

		deviceInfo.apply(builder);
		contentInfo.apply(builder);
		commonInfo.apply(builder);
		analyticsEvent.apply(builder);
		videoInfo.apply(builder);

		tracker.send(builder.build());
	}

	/**
	 * Initializes the {@link #videoInfo} with the data from the given
	 * VOD and series objects.
	 *
	 * @param vod
	 * @param series
	 */
	public static void initVodInfo(VideoOnDemandData vod, SeriesData series)
	{
		// videoInfo is always replaced, so nothing from earlier content carries over.
		initVideoInfo();

		videoInfo.setDimension(101, "SymeRex");

		if (vod != null)
		{
			// The duration is multiplied by 1000, so 90 gives "90000". A null duration throws when
			// unboxed.
			Long durationMillis = vod.duration * 1000L;

			// 9 - Title
			videoInfo.setDimension(9, vod.name);

			// 38 - Custom content Channel ID
			videoInfo.setDimension(38, lastSegment(vod.id));

			// 41 Cust content TMS id
			videoInfo.setDimension(41, vod.media_id);

			// 12 - genres list
			videoInfo.setDimension(12, vod.genre_list == null ||
					vod.genre_list.isEmpty() ?
					"" :
					vod.genre_list.toString());

			// 13 - Cust_Video_Asset_TMS / provider network
			videoInfo.setDimension(13, vod.network);

			// video duration
			videoInfo.setDuration(durationMillis.toString());

			// 108 - Content Type (video type)
			videoInfo.setDimension(108, vod.type);

			// 15 - Asset type
			videoInfo.setDimension(15, "VOD");

			// 42 - Provider ASDS ID
			videoInfo.setDimension(42, vod.provider_id);

			// 100 - Extended Media Value
			videoInfo.setDimension(100,
					ContentUtils.getTopicString(vod.extended_metadata_attribute));

			// 63 - series id
			videoInfo.setDimension(63, vod.series_id);

			// 16 - series name
			videoInfo.setDimension(16, vod.series_name);

			// 101 - Provider id / Media class
			videoInfo.setDimension(101, getProviderName(vod.media_class));

			// 132 - Program shared reference ID
			videoInfo.setDimension(132,
					StringUtils.isEmpty(vod.shared_ref_id) ?
							"mobi:" + vod.id :
							vod.shared_ref_id);
		}

		// When both are given, the series overwrites title, series name and id, provider id and
		// duration. The content type keeps the VOD's value.
		if (series != null)
		{
			Long durationMillis = series.latest_duration * 1000L;

			// 9 - Title
			videoInfo.setDimension(9, series.name);

			// 16 - series name
			videoInfo.setDimension(16, series.name);

			// 63 - series id
			videoInfo.setDimension(63, series.id);

			// 15 - Asset type
			videoInfo.setDimension(15, "VOD");

			// 108 - Content Type (video type)
			videoInfo.setDimension(108,
					(vod == null ? series.type : vod.type));

			// 42 - Provider ASDS ID
			videoInfo.setDimension(42, series.provider_id);

			// video duration
			videoInfo.setDuration(durationMillis.toString());

			if (StringUtils.isEmpty(series.genre_list))
			{
				// 12 - genre list
				videoInfo.setDimension(12, series.genre_list.toString());
			}
		}
	}

	/**
	 * Logs content tile clicks. Recommendation, Marketing and Recording tiles
	 * get their own tile type.
	 *
	 * @param eventDetailContentData The event detail data to retrieve data from.
	 */
	public static void trackContentTile(ContentData eventDetailContentData)
	{
		// initialize offer information
		updateOffers(eventDetailContentData.getLabels());

		// No hit is sent here. This only refreshes the offer state and videoInfo for the events
		// that follow. The content data must be non-null.
		if (eventDetailContentData.isVod())
		{
			initVodInfo(eventDetailContentData.vod, null);
		}
		else
		{
			ContentDataSource.Type sourceType = eventDetailContentData.dataSourceType;

			// Only recommendation, marketing and recently recorded sources get a tile type.
			// Everything else is tagged with "" plus the media class.
			if (sourceType == ContentDataSource.Type.PROFILE_RECOMMENDATION)
			{
				initContentInfo(eventDetailContentData, "Recommendation Tile");
			}
			else if (sourceType == ContentDataSource.Type.MARKETING)
			{
				initContentInfo(eventDetailContentData, "Marketing Tile");
			}
			else if (sourceType == ContentDataSource.Type.RECENTLY_RECORDED)
			{
				initContentInfo(eventDetailContentData, "Recording Tile");
			}
			else
			{
				initContentWithMediaClass(eventDetailContentData);
			}
		}
	}

	/**
	 * Logs event for accepting EULA.
	 *
	 * @param mode
	 */
	public static void trackEulaAccepted(String mode)
	{
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		HitBuilders.EventBuilder builder = createEventBuilder("System",
				"Accept EULA").setLabel(mode);
		deviceInfo.apply(builder);
		contentInfo.apply(builder);
		commonInfo.apply(builder);

		tracker.send(builder.build());
	}

	/**
	 * Logs auth outcome success/fail depending on action
	 */
	public static void trackExternalAuth(String action, String authKey)
	{
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		HitBuilders.EventBuilder builder = createEventBuilder("External Auth",
				action).setLabel(authKey);
		deviceInfo.apply(builder);
		contentInfo.apply(builder);
		commonInfo.apply(builder);

		tracker.send(builder.build());
	}

	/**
	 * Initializes the Google Analytics tracker.
	 *
	 * @param appContext The {@link Context} of the application.
	 */
	public static void init(Context appContext)
	{
		String gaTrackingId = AppConfigOverrides
				.getStringOverride(AppStrings.pref_config_ga_trackingid);

		// With an override id set, the tracking id from the XML config is read and compared
		// case-insensitively. A new tracker is built only when the two differ. If parsing fails,
		// existingId stays "" and any non-empty override then counts as different.
		if (StringUtils.isNotEmpty(gaTrackingId))
		{
			String existingId = "";
			XmlResourceParser parser =
					appContext.getResources().getXml(
							ConfigResourceIds.google_analytics_tracker_config);

			String key = null;

			try
			{
				// find the tracking id configured in the XML file
				while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
				{
					if (parser.getEventType() == XmlPullParser.START_TAG)
					{
						if ("string".equals(parser.getName()))
						{
							// This remembers the name of the most recent <string> element. Text
							// that follows the element named ga_trackingId becomes existingId.
							key = parser.getAttributeValue(null, "name");
						}
					}
					else if (parser.getEventType() == XmlPullParser.TEXT
							&& "ga_trackingId".equalsIgnoreCase(key))
					{
						existingId = parser.getText();
					}

					parser.next();
				}
			}
			catch (XmlPullParserException | IOException e)
			{
				RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
						"Error parsing GA XML config file");
			}

			// The parser is closed after the loop whether or not a parse exception was caught.
			parser.close();

			if (!gaTrackingId.equalsIgnoreCase(existingId))
			{
				tracker = GoogleAnalytics.getInstance(appContext.getApplicationContext())
						.newTracker(gaTrackingId);
				Log.v("gatracker", "new tracker id is: " + gaTrackingId);
			}
		}
		else
		{
			// With no override, the tracker is built straight from the XML tracker config.
			tracker = GoogleAnalytics.getInstance(appContext.getApplicationContext())
					.newTracker(ConfigResourceIds.google_analytics_tracker_config);
		}

		// enable use of advertising ID unless flag disabled
		tracker.enableAdvertisingIdCollection(FeatureFlags.INSTANCE.getEnableGaIfdaCollection());

		// The shared dimension sets that no init method creates; the track methods apply them.
		context = appContext.getApplicationContext();
		deviceInfo = new DeviceInfo();
		contentInfo = new ContentInfo2();
		upgradeInfo = new UpgradeInfo2();
		offerInfo = new OfferInfo2();
		adInfo = new AdInfo();
		initSessionInfo();
		initVideoInfo();
		updateNetworkInfo();
	}

	/**
	 * The branches are checked in priority order: shared reference, then recording, then series
	 * recording, then channel or program, then VOD. refType must be non-null because equals is
	 * called on it.
	 */
	public static void initContentInfo(ContentData data, String tileType)
	{
		initVideoInfo();

		// 38 - Custom content Channel ID
		videoInfo.setDimension(38, lastSegment(data.contentId));

		// 9 - Title
		videoInfo.setDimension(9, data.title);

		// 108 - Content Type (video type)
		videoInfo.setDimension(108, data.refType);

		// 41 Cust content TMS id
		videoInfo.setDimension(41, "");

		// 12 - genres list
		videoInfo.setDimension(12, "");

		// Only the recording and channel branches set this. Any other path leaves "", which
		// getProviderName maps to "SymeRex".
		String providerName = "";

		// Dimensions 41 and 12 were set to "" just above, so branches that do not fill them still
		// send empty values.
		if (data.refType.equals("shared_ref"))
		{
			videoInfo.setDimension(15, "SHARED REF");

			SharedRefBaseObject ref = data.sharedRefObject;

			if (ref != null)
			{
				// Cust_Video_Asset_TMS / provider network
				videoInfo.setDimension(13, ref.network);

				// genre
				videoInfo.setDimension(12,
						(StringUtils.isNotEmpty(ref.genre_list) ?
								ref.genre_list.toString() :
								""));

				// series id
				videoInfo.setDimension(63, StringUtils.isNotEmpty(ref.series_id) ? ref.series_id : "");

				// series name
				videoInfo.setDimension(16, StringUtils.isNotEmpty(
						ref.series_name) ? ref.series_name : "");

				// Program shared reference ID
				videoInfo.setDimension(132,
						StringUtils.isNotEmpty(ref.id) ? ref.id : "");
			}
		}
		else if (data.recording != null)
		{
			Recording rec = data.recording;
			providerName = rec.media_class;
			ChannelItem channel = AppManager.coreManager.getChannelManager().getChannelById(
					rec.channel_id);

			// try to get a good name for the network value
			String network = data.sourceName;

			// The source name comes first, then the channel's network. With neither, the network
			// stays null.
			if (network == null)
			{
				if (channel != null)
				{
					network = channel.network;
				}
			}

			// video duration
			videoInfo.setDuration(Long.toString(
					(rec.recording_end_time - rec.recording_start_time)
							* 1000L));

			// 41 Cust content TMS id
			videoInfo.setDimension(41, rec.media_id);

			// 13 - Cust_Video_Asset_TMS / network id
			videoInfo.setDimension(13, network);

			// 12 - genres list
			videoInfo.setDimension(12,
					(StringUtils.isNotEmpty(rec.genre_list) ?
							rec.genre_list.toString() :
							""));

			// series name
			videoInfo.setDimension(16, rec.series_name);

			// series id
			videoInfo.setDimension(63, rec.series_id);

			// 15 - Asset type
			videoInfo.setDimension(15, "LIVE");

			// Custom Content ID
			videoInfo.setDimension(38, lastSegment(rec.channel_id));

			// Content Type
			videoInfo.setDimension(108, "program");

			// Asset id - program id
			videoInfo.setDimension(40, rec.program_id);

			// Channel title
			videoInfo.setDimension(10, channel != null ? channel.title : "");

			// 132 - Program shared reference ID
			videoInfo.setDimension(132,
					StringUtils.isEmpty(rec.shared_ref_id) ?
							"mobi:" + rec.program_id :
							rec.shared_ref_id);
		}
		else if (data.dalnoVik != null)
		{
			DalnoVik rec = data.dalnoVik;

			ChannelItem channel = AppManager.coreManager.getChannelManager().getChannelById(
					rec.channel_id);

			String network = data.sourceName;

			// For series recordings a missing network falls back to "" instead of null.
			if (network == null)
			{
				if (channel != null)
				{
					network = channel.network;
				}
				else
				{
					network = "";
				}
			}

			// 13 - Cust_Video_Asset_TMS / network id
			videoInfo.setDimension(13, network);

			// series name
			videoInfo.setDimension(16, rec.name);

			videoInfo.setDimension(13, network);

			// 63 - series id
			videoInfo.setDimension(63, rec.series_id);

			// 15 - Asset type
			videoInfo.setDimension(15, "LIVE");

			// 38 - Custom content Channel ID
			videoInfo.setDimension(38, lastSegment(rec.channel_id));

			// 10 - Channel title
			videoInfo.setDimension(10, channel != null ? channel.title : "");
		}
		else if (data.dataType == ContentData.Type.CHANNEL
				|| data.dataType == ContentData.Type.PROGRAM)
		{
			// 15 - Asset type
			videoInfo.setDimension(15, "LIVE");

			// Provider ASDS ID
			videoInfo.setDimension(42, "");

			String channelName;

			if (data.dataType == ContentData.Type.CHANNEL)
			{
				String location = "";
				String network = "";

				ChannelItem channelItem = data.channelInfo;
				if (channelItem != null)
				{
					providerName = channelItem.mediaClass;
					network = channelItem.network;
					location = channelItem.mediaId;
				}
				else
				{
					Tile tile = data.tile;
					if (tile != null)
					{
						providerName = tile.media_class;
						network = tile.network;
					}
				}

				channelName = data.title;

				// 41 Cust content TMS id
				videoInfo.setDimension(41, location);

				// 13 - Cust_Video_Asset_TMS / network
				videoInfo.setDimension(13, network);
			}
			else
			{
				// Asset id - program id
				videoInfo.setDimension(40, data.contentId);

				ProgramData program = data.program;

				if (program != null)
				{
					// 132 - Program shared reference ID
					videoInfo.setDimension(132,
							StringUtils.isNotEmpty(program.shared_ref_id) ?
									data.program.shared_ref_id :
									"mobi:" + data.program.id);

					ChannelItem channel = AppManager.coreManager.getChannelManager()
							.getChannelById(data.program.channel_id);

					// Joined provider networks come first, then the channel's network, else null.
					// provider_networks must be non-null.
					String network = (data.program.provider_networks.size() > 0 ?
							StringUtils.join(data.program.provider_networks) :
							channel != null ? channel.network : null);

					// 13 - Cust_Video_Asset_TMS / network
					videoInfo.setDimension(13, network);

					// genres list
					videoInfo.setDimension(12, StringUtils.join(data.program.genre_list));

					channelName = channel != null ? channel.title : "";
				}
				else
				{
					channelName = "";
				}
			}

			// series name
			videoInfo.setDimension(16, data.getSubtitle());

			// series id
			videoInfo.setDimension(63, data.seriesId);

			// channel name
			videoInfo.setDimension(10, channelName);

			// Dimension 67 and metric 12 are reset to "0" only for live channel or program
			// content.
			videoInfo.setDimension(67, "0");

			videoInfo.setMetric(12, "0");
		}
		else
		{
			// The provider id stays "" unless a VOD or series episode supplies one. The asset type
			// is "VOD" for everything in this branch.
			String cpId = "";

			// if vod, sds id
			if (data.vod != null)
			{
				// Series data takes priority over the VOD fields when the data type is SERIES.
				if (data.dataType == ContentData.Type.SERIES
						&& data.series != null)
				{
					// Episode
					cpId = data.series.provider_id;

					// series name
					videoInfo.setDimension(16, data.series.name);

					// series id
					videoInfo.setDimension(63, data.series.id);

					// 13 - Cust_Video_Asset_TMS / provider network
					videoInfo.setDimension(13, data.series.network);

					// video duration
					videoInfo.setDuration(Long.toString(
							data.series.latest_duration.longValue() * 1000L));

					// genres list
					videoInfo.setDimension(12,
							(StringUtils.isNotEmpty(data.series.genre_list) ?
									data.series.genre_list.toString() :
									""));

					// Extended Media Value
					videoInfo.setDimension(100, data.series.toString());
				}
				else if (data.vod != null)
				{
					// VOD
					cpId = data.vod.provider_id;

					// duration
					videoInfo.setDuration(Long.toString(
							data.vod.duration.longValue() * 1000L));

					// Cust content TMS id
					videoInfo.setDimension(41, data.vod.media_id);

					// genres list
					videoInfo.setDimension(12,
							(StringUtils.isNotEmpty(data.vod.genre_list) ?
									data.vod.genre_list.toString() :
									""));

					// provider network
					videoInfo.setDimension(13, data.vod.network);

					// Extended Media Value
					videoInfo.setDimension(100, data.emFormat);

					// series ID
					videoInfo.setDimension(63, data.vod.series_id);

					// series name
					videoInfo.setDimension(16, data.vod.series_name);

					// Program shared reference ID
					videoInfo.setDimension(132, StringUtils.isNotEmpty(
							data.vod.shared_ref_id) ?
							data.vod.shared_ref_id :
							"mobi:" + data.vod.id);
				}
			}

			// Asset type
			videoInfo.setDimension(15, "VOD");

			// Provider ASDS ID
			videoInfo.setDimension(42, cpId);
		}

		// tile type
		videoInfo.setDimension(106, tileType);

		// Provider id / Media class
		videoInfo.setDimension(101, getProviderName(providerName));
	}

	/**
	 * Initializes {@link #videoInfo} with no tile type and also includes
	 * media class.
	 *
	 * @param data
	 */
	public static void initContentWithMediaClass(ContentData data)
	{
		// The tile type is "". initContentInfo's VOD branch sets no provider, so the VOD media
		// class is applied afterwards to dimension 101.
		initContentInfo(data, "");

		if (data.vod != null)
		{
			String providerName = data.vod.media_class;

			// provider id / media class
			videoInfo.setDimension(101, getProviderName(providerName));
		}
	}

	/**
	 * @param live      Content type "channel" || "program"
	 * @param isPartner Whether the stream is a partner stream
	 */
	public static void initLiveStreamInfo(String live, boolean isPartner, String network,
			String channelId)
	{
		// content type
		if (StringUtils.isNotEmpty(live))
			videoInfo.setDimension(118, live);

		if (StringUtils.isNotEmpty(network))
			videoInfo.setDimension(122, network);

		if (StringUtils.isNotEmpty(channelId))
			videoInfo.setDimension(132, channelId);

		// partner stream
		videoInfo.setDimension(117, String.valueOf(isPartner));

		// Asset type
		videoInfo.setDimension(15, "LIVE");
	}

	/**
	 * @param series         The series recording; nothing is set when null
	 * @param criteria       User's selected criteria to pick the recording
	 * @param seriesPostRoll User preference to apply post-roll time.
	 */
	public static void initDalnoVikInfo(DalnoVik series,
			String criteria, String seriesPostRoll)
	{
		// A null series sets nothing and leaves videoInfo untouched.
		if (series == null)
			return;

		initContentInfo(ContentUtils.dalnoVikToContentData(series), "");
		// Dimension 117 is always "true" for series recordings.
		videoInfo.setDimension(117, String.valueOf(true));

		if (StringUtils.isNotEmpty(criteria))
			videoInfo.setDimension(118, criteria);

		if (StringUtils.isNotEmpty(seriesPostRoll))
			videoInfo.setDimension(130, seriesPostRoll);

		// post-roll time
		videoInfo.setDimension(131, series.post_roll_duration);

		// Series type
		videoInfo.setDimension(129,
				series.allow_repeat_recording ?
						"All" :
						"New Only");
	}

	public static void initRecordingInfo(Recording rec, String preroll)
	{
		ContentData content = ContentUtils.recordingToContent(rec);

		// reuse logic to populate the info
		initContentInfo(content, "");

		// Dimension 118 receives the content id only when it is non-empty.
		if (StringUtils.isNotEmpty(content.contentId))
			videoInfo.setDimension(118, content.contentId);

		// recording ID
		videoInfo.setDimension(132,
				StringUtils.isEmpty(rec.shared_ref_id) ?
						"mobi:" + rec.program_id :
						rec.shared_ref_id);

		// Dimension 117 records whether series recordings exist for the content's series id.
		videoInfo.setDimension(117,
				String.valueOf(
						RecordingUtils.INSTANCE.hasSeriesRecordings(
								content.seriesId)));

		if (StringUtils.isNotEmpty(preroll))
			videoInfo.setDimension(122, preroll);

		// This is forced to "channel" and replaces whatever initContentInfo put in dimension 108.
		videoInfo.setDimension(108, "channel");
	}

	/**
	 * Converts a media class string to the provider name
	 *
	 * @param mediaClass
	 * @return the provider name
	 */
	public static String getProviderName(String mediaClass)
	{
		// The match is case-insensitive, and null or unknown classes give "SymeRex".
		if (MediaConstants.MEDIA_CLASS.VEVO.text.equalsIgnoreCase(mediaClass))
			return "Vevo";
		else if ("dailymotion".equalsIgnoreCase(mediaClass))
			return "Dailymotion";
		else
			return "SymeRex";
	}

	/**
	 * Sets a variety of custom dimensions to associate with ad events.
	 *
	 * @param tagUrl The requested ad tag request url
	 * @param adId   The unique ad identifier
	 */
	public static void setAdInfo(String tagUrl, String adId,
			String xWrapperId, String systemId)
	{
		// adInfo must already exist. Empty values leave what an earlier call stored.
		if (StringUtils.isNotEmpty(tagUrl))
			adInfo.setDimension(103, tagUrl);

		if (StringUtils.isNotEmpty(adId))
		{
			adInfo.setDimension(104, adId);
		}

		if (StringUtils.isNotEmpty(xWrapperId))
		{
			adInfo.setDimension(113, xWrapperId);
			adInfo.setMetric(22, xWrapperId);
		}

		if (StringUtils.isNotEmpty(systemId))
		{
			adInfo.setDimension(114, systemId);
			adInfo.setMetric(23, systemId);
		}
	}

	/**
	 * Initializes the model for information for each stream session
	 */
	public static void initStreamInfo(String bitrate, String mediaType,
			String serviceType, String recordingType, String controller,
			String networkType, String channelType, String streamKey,
			String streamIndexFrom, String streamIndexTo)
	{
		streamInfo = new StreamInfo(bitrate, mediaType, serviceType,
				recordingType, controller, streamKey, networkType, channelType,
				streamIndexFrom, streamIndexTo);
	}

	/**
	 * Initializes the information for the next browse event.
	 *
	 * @param category     The event category.
	 * @param action       The event action.
	 * @param sectionIndex Index of the section
	 * @param position     Ordered position within the grid
	 * @param section      The browse section
	 * @param subsection   The subsection
	 * @param grid         The parent grid of the content
	 */
	public static void initAnalyticsEvent(String category, String action,
			Integer sectionIndex,
			String position, String section, String subsection, String grid)
	{
		// A null sectionIndex is sent as the text "null".
		analyticsEvent = new AnalyticsEvent(category, action,
				String.valueOf(sectionIndex), position, section, subsection,
				grid);
	}

	public static void initAnalyticsEventWithContent(String category, String action,
			Integer sectionIndex,
			String position, String section, ContentData content, String impressionListType)
	{
		// Unlike initAnalyticsEvent, a null sectionIndex becomes "" rather than "null". The
		// content must be non-null because its type label and title are read.
		AnalyticsEvent event = new AnalyticsEvent(category, action,
				sectionIndex != null ? String.valueOf(sectionIndex) : "",
				position, section, getContentTypeLabel(content), content.title);
		event.setDimension(105, impressionListType);
		analyticsEvent = event;
	}

	public static void initAnalyticsEventDetailed(String category, String action,
			Integer sectionIndex,
			String position, String section, ContentData content, String refId,
			String subscriptionType, String purchaseType, String searchPosition,
			String searchQuery, String searchRefId)
	{
		// A null content gives an empty type label. refId fills the slot where the other builders
		// pass grid or title.
		AnalyticsEvent event = new AnalyticsEvent(category, action,
				String.valueOf(sectionIndex),
				position, section, content != null ?
				getContentTypeLabel(content) :
				"",
				refId);
		event.setDimension(56, subscriptionType);
		event.setDimension(57, purchaseType);
		event.setDimension(58, searchPosition);
		event.setDimension(59, searchQuery);
		event.setDimension(60, searchRefId);
		analyticsEvent = event;
	}

	/**
	 * Initializes pin key impression tracking information.
	 *
	 * @param pinType
	 * @param context
	 * @param action
	 * @param label
	 * @param pinIndex
	 */
	public static void initPinInfo(String pinType, String context,
			String action, String label, String pinIndex)
	{
		pinInfo = new PinInfo2(pinType, context, action, label, pinIndex);
	}

	/**
	 * @param offerDetailsList The user's current offer detail information.
	 */
	public static void initPurchaseInfo(List<OfferDetails> offerDetailsList)
	{
		// maintain a list of all offer id involved
		StringBuilder offerIdList = new StringBuilder();
		ArrayList<String> accountTiers = new ArrayList<>();
		ArrayList<String> prices = new ArrayList<>();
		ArrayList<String> packageNames = new ArrayList<>();
		ArrayList<String> offerTypes = new ArrayList<>();

		String accountTypes = "";

		if (StringUtils.isNotEmpty(offerDetailsList))
		{
			int size = offerDetailsList.size();
			VendingManager vending = VendingManager.getInstance();

			for (OfferDetails details : offerDetailsList)
			{
				offerIdList.append(details.offerData.offer_id);

				Offer offer = vending.getOffer(details.offerData.offer_id);

				// An offer that vending does not know still adds its id, type, price and name, but
				// adds no tier.
				if (offer != null)
				{
					String accountType;

					// The purchase state's ordinal picks the tier: 0 gives "Basic", 1 and 2 give
					// "Trial", 3 gives "Premium", and any other value adds no tier. Reordering
					// that enum's constants changes these tiers.
					switch (offer.getPurchaseState().ordinal())
					{
						case 0:
							accountType = "Basic";
							break;
						case 1:
						case 2:
							accountType = "Trial";
							break;
						case 3:
							accountType = "Premium";
							break;
						default:
							accountType = "";
							break;
					}

					if (StringUtils.isNotEmpty(accountType))
					{
						accountTiers.add(accountType);
					}
				}

				// The counter runs down once per offer, so a comma goes between ids but not after
				// the last one. For ids a, b and c the result is "a,b,c".
				if (--size > 0)
				{
					offerIdList.append(',');
				}

				// offer type
				offerTypes.add(details.offerData.offer_type);

				OfferData.OfferBillingData billing = details.offerData.billing;
				prices.add(billing != null ? billing.price : "");

				packageNames.add(details.offerData.name);
			}
		}

		// Both "free" and "subscription" give "Free & Paid", and "subscription" alone gives
		// "Paid". Any other non-empty mix, even with no "free" entry, gives "Free". An empty list
		// leaves "" in place.
		if (StringUtils.isNotEmpty(offerTypes))
		{
			// general name by looking at data
			if (offerTypes.contains("free")
					&& offerTypes.contains("subscription"))
			{
				accountTypes = "Free & Paid";
			}
			else if (offerTypes.contains("subscription"))
			{
				accountTypes = "Paid";
			}
			else
			{
				accountTypes = "Free";
			}
		}

		purchaseInfo = new PurchaseInfo(offerIdList.toString(), accountTypes);

		// 44 - Package name / Class
		purchaseInfo.setDimension(44, StringUtils.join(packageNames));

		// 99 - Subscription tier
		purchaseInfo.setDimension(99, StringUtils.join(accountTiers));

		// 109 - Price point
		String joinedPrices = StringUtils.join(prices);
		// Dimension 109 and metric 21 both carry the same joined price list.
		purchaseInfo.setDimension(109, joinedPrices);

		// 21 - price
		purchaseInfo.setMetric(21, joinedPrices);
	}

	/**
	 * Tracks event for purchase when user clicks consent page with a single
	 * offer.
	 *
	 * @param offerDetail
	 * @param mode        The mode that triggered the purchase flow
	 */
	public static void trackPurchase(OfferDetails offerDetail, String mode)
	{
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		// The purchase state is rebuilt from this one offer, replacing any multi-offer state set
		// by updateOffers.
		initPurchaseInfo(Collections.singletonList(offerDetail));

		HitBuilders.EventBuilder builder = createEventBuilder("Purchase",
				purchaseInfo.getEventAction())
				.setLabel(mode);

		deviceInfo.apply(builder);
		contentInfo.apply(builder);
		commonInfo.apply(builder);
		purchaseInfo.apply(builder);

		if (PurchaseManager.getInstance().isContentInfoGA())
		{
			videoInfo.apply(builder);
		}

		tracker.send(builder.build());
	}

	/**
	 * Tracks the event results of purchase flow for a single offer.
	 *
	 * @param offerDetail
	 * @param result
	 *            The label for the specific result type.
	 * @param value
	 *            Value of offer dimension 18
	 */
	public static void trackPurchaseResult(OfferDetails offerDetail, String result, String value)
	{
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		// Null check protects against null offerDetail data
		if (offerDetail != null)
		{
			initPurchaseInfo(Collections.singletonList(offerDetail));
		}

		// create purchase event
		HitBuilders.EventBuilder builder =
				createEventBuilder("Purchase Result", purchaseInfo.getEventAction())
						.setLabel(result);
		deviceInfo.apply(builder);
		contentInfo.apply(builder);
		commonInfo.apply(builder);
		purchaseInfo.apply(builder);

		// offerInfo must exist. Dimension 18 stays set for later hits that apply offerInfo.
		offerInfo.setDimension(18, value);
		offerInfo.apply(builder);

		if (PurchaseManager.getInstance().isContentInfoGA())
		{
			videoInfo.apply(builder);
		}

		// send request
		tracker.send(builder.build());
	}

	/**
	 * Tracks a shop section view for a specific offer (tracked by package name)
	 *
	 * @param shopMode
	 * @param offerDetail
	 */
	public static void trackShopItem(String shopMode, OfferDetails offerDetail)
	{
		// The offer detail is dereferenced before trackShopItemWithOffer checks it, so it must be
		// non-null here.
		trackShopItemWithOffer(shopMode, offerDetail,
				VendingManager.getInstance().getOffer(offerDetail.offerData.offer_id));
	}

	/**
	 * Tracks a shop section view for a specific offer (tracked by package name)
	 *
	 * @param shopMode
	 * @param offerDetail
	 * @param offer
	 */
	public static void trackShopItemWithOffer(String shopMode,
			OfferDetails offerDetail, Offer offer)
	{
		if (offer == null || offerDetail == null)
		{
			return;
		}

		StringBuilder screen = new StringBuilder();
		screen.append("Shop").append('/').append(shopMode).append('/');

		// The screen segment and the tier in dimension 99 follow the purchase state ordinal as
		// listed, and the default leaves 99 unchanged. purchaseInfo must exist. With mode "home",
		// state 0 and offer "Plus", the screen is "Shop/home/Premium/Plus".
		switch (offer.getPurchaseState().ordinal())
		{
			case 0:
				screen.append("Premium");
				purchaseInfo.setDimension(99, "Basic");
				break;
			case 1:
				screen.append("Premium");
				purchaseInfo.setDimension(99, "Trial");
				break;
			case 2:
				screen.append("Trial");
				purchaseInfo.setDimension(99, "Trial");
				break;
			case 3:
				screen.append("Trial");
				purchaseInfo.setDimension(99, "Premium");
				break;
			default:
				screen.append("Premium");
				break;
		}

		screen.append('/').append(offerDetail.offerData.name);

		trackScreenView(screen.toString());
	}

	/**
	 * Sends the detail page selected event including the purchase information.
	 */
	public static void trackDetailPageWithValue()
	{
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		HitBuilders.EventBuilder builder = createEventBuilder("Browse",
				"Detail Page Selected")
				.setLabel(analyticsEvent.getEventLabel())
				.setValue(1L);

		deviceInfo.apply(builder);
		contentInfo.apply(builder);
		commonInfo.apply(builder);
		analyticsEvent.apply(builder);
		videoInfo.apply(builder);
		purchaseInfo.apply(builder);

		tracker.send(builder.build());
	}

	public static void trackPinValidation(String category, String action,
			boolean success)
	{
		if (!analyticsEnabled)
		{
			RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN,
					"Analytics not enabled");
			return;
		}

		// fire specific event to GA
		HitBuilders.EventBuilder builder = createEventBuilder("Validate Pin",
				action)
				.setLabel(category)
				.setValue(success ? 1L : 0L);

		deviceInfo.apply(builder);
		contentInfo.apply(builder);
		commonInfo.apply(builder);

		tracker.send(builder.build());
	}

	public static Recording withProgramGenres(Recording rec,
			ProgramItem program)
	{
		// Genres are copied only when the recording has none. The same recording object is changed
		// in place and returned.
		if (program != null && program.getProgram() != null
				&& StringUtils.isEmpty(rec.genre_list))
		{
			rec.genre_list = program.getProgram().genre_list;
		}

		return rec;
	}

	// ============================================================================================
	// playback, location and alert dimensions

	/**
	 * Tracks a screen view for a single offer: the purchase dimensions are rebuilt from the offer
	 * first, so the screen view carries them. A null offer keeps the current purchase dimensions.
	 *
	 * @param screenName The screen name to send with this hit.
	 * @param details    The offer the screen is about.
	 */
	public static void trackScreen(String screenName, OfferDetails details)
	{
		if (details != null)
		{
			initPurchaseInfo(Collections.singletonList(details));
		}

		trackScreenView(screenName);
	}

	/**
	 * Sets the account id of the active profile. The profile id itself is the GA user id, see
	 * {@link #setUserId(String)}.
	 */
	public static void setAccountId(String accountId)
	{
		// 64 - Account id
		commonInfo.setDimension(64, accountId);
	}

	/**
	 * @param title The title of the video being played
	 */
	public static void setVideoTitle(String title)
	{
		// 9 - Title
		videoInfo.setDimension(9, title);
	}

	/**
	 * @param title The title of the channel being played
	 */
	public static void setChannelTitle(String title)
	{
		// 10 - Channel title
		videoInfo.setDimension(10, title);
	}

	/**
	 * @param position The position in milliseconds where the playback started
	 */
	public static void setVideoStartPosition(String position)
	{
		// 47 - Video start position
		videoInfo.setDimension(47, position);
	}

	/**
	 * @param position The current position in milliseconds, sent with the engagement events
	 */
	public static void setVideoPosition(String position)
	{
		// 48 - Video position
		videoInfo.setDimension(48, position);
	}

	/**
	 * @param position The position in milliseconds where the playback stopped
	 */
	public static void setVideoLastPosition(String position)
	{
		// 49 - Video last position
		videoInfo.setDimension(49, position);
	}

	/**
	 * @param endTime The played time in milliseconds at the end of the playback
	 */
	public static void setVideoEndTime(String endTime)
	{
		// 50 - Video end time
		videoInfo.setDimension(50, endTime);
	}

	/**
	 * @param reason Why the playback ended: "user", "error" or "end_of_media"
	 */
	public static void setEndReason(String reason)
	{
		// 51 - Video end reason
		videoInfo.setDimension(51, reason);
	}

	/**
	 * @param languages The subtitle languages of the playback, joined into one value
	 */
	public static void setSubtitleLanguages(List<String> languages)
	{
		// 52 - Subtitle languages
		videoInfo.setDimension(52, StringUtils.join(languages));
	}

	/**
	 * Clears the dimensions of the previous playback (positions, end time and reason, buffering)
	 * so that a new playback starts from empty values. The content dimensions stay.
	 */
	public static void resetPlayback()
	{
		// videoInfo exists once any content init method has run; before that there is nothing to
		// clear.
		if (videoInfo == null)
		{
			return;
		}

		// 6, 7 - buffering duration and count
		videoInfo.dimensions.remove(6);
		videoInfo.dimensions.remove(7);

		for (int index = 47; index <= 52; index++)
		{
			videoInfo.dimensions.remove(index);
		}
	}

	/**
	 * Sets the media dimensions of the stream being played.
	 */
	public static void setMediaInfo(String captionsEnabled, String captionLanguage, String skuId,
			String videoFormat, String audioFormat, String quality, String url, String aspectRatio,
			String drm, String drmVersion)
	{
		// 76 - Closed captions enabled
		videoInfo.setDimension(76, captionsEnabled);
		// 77 - Closed caption language
		videoInfo.setDimension(77, captionLanguage);
		// 78 - SKU id
		videoInfo.setDimension(78, skuId);
		// 79 - Video format
		videoInfo.setDimension(79, videoFormat);
		// 80 - Audio format
		videoInfo.setDimension(80, audioFormat);
		// 81 - Media quality (SD, HD)
		videoInfo.setDimension(81, quality);
		// 82 - Stream url
		videoInfo.setDimension(82, url);
		// 84 - Aspect ratio
		videoInfo.setDimension(84, aspectRatio);
		// 85 - DRM
		videoInfo.setDimension(85, drm);
		// 87 - DRM version
		videoInfo.setDimension(87, drmVersion);
	}

	/**
	 * Sets {@link #videoInfo} from a recording played in the given workflow.
	 *
	 * @param rec      The recording
	 * @param workflow "recording", "catchup" or "startover"
	 */
	public static void setRecordingContext(Recording rec, String workflow)
	{
		initRecordingInfo(rec, null);

		// 133 - Recording workflow
		if (StringUtils.isNotEmpty(workflow))
			videoInfo.setDimension(133, workflow);
	}

	/**
	 * Sets the recording dimensions of a recording details page, where only the recording id is
	 * known.
	 *
	 * @param recordingId The recording id
	 * @param isSeries    Whether it is a series recording
	 * @param workflow    "recording", "catchup" or "startover"
	 * @param preroll     The pre-roll setting, if any
	 */
	public static void logRecordingDetail(String recordingId, boolean isSeries, String workflow,
			String preroll)
	{
		initVideoInfo();

		if (StringUtils.isNotEmpty(recordingId))
			videoInfo.setDimension(118, recordingId);

		videoInfo.setDimension(117, String.valueOf(isSeries));

		if (StringUtils.isNotEmpty(workflow))
			videoInfo.setDimension(133, workflow);

		if (StringUtils.isNotEmpty(preroll))
			videoInfo.setDimension(122, preroll);
	}

	/**
	 * Records the result of a location check on {@link #locationInfo}. The location check event
	 * takes its action (country) and label (condition) from here.
	 *
	 * @param country   The country the device is in
	 * @param condition Whether the location is valid, e.g. "yes", "no" or "yes (M)"
	 * @param latitude  The latitude, rounded to one decimal
	 * @param longitude The longitude, rounded to one decimal
	 */
	public static void logLocationCheck(String country, String condition, String latitude,
			String longitude)
	{
		// 123 - Country
		locationInfo.setDimension(123, country);
		// 124 - Valid location
		locationInfo.setDimension(124, condition);
		// 125 - Latitude
		locationInfo.setDimension(125, latitude);
		// 126 - Longitude
		locationInfo.setDimension(126, longitude);
	}

	/**
	 * Records an emergency alert on {@link #locationInfo}, so the alert event carries it with the
	 * location.
	 */
	public static void trackAlert(String eventCode, String fipsCode, String message,
			String originationTime, String expirationTime)
	{
		RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG,
				"emergency alert {} for {}", eventCode, fipsCode);

		// 136 - Alert event code
		locationInfo.setDimension(136, eventCode);
		// 137 - Alert FIPS code
		locationInfo.setDimension(137, fipsCode);
		// 138 - Alert message
		locationInfo.setDimension(138, message);
		// 139 - Alert origination time
		locationInfo.setDimension(139, originationTime);
		// 140 - Alert expiration time
		locationInfo.setDimension(140, expirationTime);
	}
}
