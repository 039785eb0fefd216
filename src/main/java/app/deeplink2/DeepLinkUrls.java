/*
 * Turns app content and navigation targets into URL strings on the app's own scheme and host,
 * which ActivityLauncher then uses to open screens. Every builder starts from baseUrl(), which
 * reads resource strings through the static appContext, so appContext must be assigned before the
 * first call. detailsUrl chooses a path from the ContentData type, its content type, its ref type
 * and whether the device is a TV, and hands off to the narrower builders. tvPlayUrl and the
 * playback builders do the same for playing media. openDetails and openWebView sit on top and
 * choose between an in-app route, the web view screen and a system VIEW intent.
 */
package app.deeplink2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.rest.data.SeriesData;

import d.a.a.a.b.analytics.Analytics;
import d.a.a.a.b.epg.ChannelItem;
import d.a.a.a.b.epg.EpgUtils;
import app.alert.ErrorAlert;
import app.content.AppUtils;
import app.base.AppStrings;
import app.analytics.RemoteLogHub;
import app.aggregator.TileSummary;
import app.track.model.StringUtils;
import app.content.util.ContentUtils;

import rx.schedulers.Schedulers;

/**
 * Builds the in-app URLs that ActivityLauncher routes on. Every URL built here carries
 * isDeepLink=false, so isDeepLink() returns false for all of them.
 */
public final class DeepLinkUrls {

    /**
     * Static context behind every resource lookup in this class; none of the methods check it for
     * null, so it must be set before any of them runs.
     */
    public static Context appContext;

    /**
     * A null Uri or an absent isDeepLink parameter yields false; the value is read with the
     * platform's boolean query parsing.
     */
    public static boolean isDeepLink(final Uri uri) {
        return uri != null && uri.getBooleanQueryParameter("isDeepLink", false);
    }

    public static String baseUrl() {
        return appContext.getString(AppStrings.scheme) + "://" + appContext.getString(AppStrings.app_host);
    }

    public static String shopUrl() {
        StringBuilder urlBuilder = new StringBuilder(baseUrl());
        urlBuilder.append(appContext.getString(AppStrings.path_shop)).append("?").append("isDeepLink=false");
        return urlBuilder.toString();
    }

    /**
     * On TV the TV search path replaces the phone search activity path; the query part is the same
     * on both.
     */
    public static String searchUrl() {
        StringBuilder urlBuilder = new StringBuilder(baseUrl());
        urlBuilder.append(appContext.getString(AppManager.isTv() ? AppStrings.path_tv_search : AppStrings.path_search_activity))
                .append("?").append("isDeepLink=false");
        return urlBuilder.toString();
    }

    public static String webUrl() {
        StringBuilder urlBuilder = new StringBuilder(baseUrl());
        urlBuilder.append(appContext.getString(AppStrings.path_web)).append("?").append("isDeepLink=false");
        return urlBuilder.toString();
    }

    /**
     * The offer id is appended without URL encoding, unlike in tvPlayUrl and
     * pathWithOptionalParam; offer "o5" gives base + shop offer path + "/o5?isDeepLink=false".
     */
    public static String shopOfferUrl(String offerId) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl());
        urlBuilder.append(appContext.getString(AppStrings.path_shop_offer)).append('/').append(offerId).append('?');
        urlBuilder.append("isDeepLink=false");
        return urlBuilder.toString();
    }

    /**
     * Same layout as shopOfferUrl under the external offer path; detailsUrl picks between the two
     * with AppUtils.isOfferActive.
     */
    public static String externalOfferUrl(String offerId) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl());
        urlBuilder.append(appContext.getString(AppStrings.path_shop_external_offer)).append('/').append(offerId).append('?');
        urlBuilder.append("isDeepLink=false");
        return urlBuilder.toString();
    }

    /**
     * On TV this resolves to the same TV home path that homeUrl uses, so both URLs reach the same
     * route there.
     */
    public static String profileSelectionUrl() {
        StringBuilder urlBuilder = new StringBuilder(baseUrl());
        urlBuilder.append(appContext.getString(AppManager.isTv() ? AppStrings.path_tv_home : AppStrings.path_profile_selection_activity))
                .append("?").append("isDeepLink=false");
        return urlBuilder.toString();
    }

    public static String parentalControlUrl() {
        StringBuilder urlBuilder = new StringBuilder(baseUrl());
        urlBuilder.append(appContext.getString(AppStrings.path_parental_control)).append("?").append("isDeepLink=false");
        return urlBuilder.toString();
    }

    public static String homeUrl() {
        StringBuilder urlBuilder = new StringBuilder(baseUrl());
        urlBuilder.append(appContext.getString(AppManager.isTv() ? AppStrings.path_tv_home : AppStrings.path_home))
                .append("?").append("isDeepLink=false");
        return urlBuilder.toString();
    }

    /**
     * Any refType other than the three exact, case-sensitive strings, including null, takes the
     * program path. On TV one TV movie path is used whatever the refType. For example, id "m42",
     * refType "vod" and network "n7" on a phone give base + vod movie path +
     * "/m42?isDeepLink=false&preferredNetwork=n7". A null or empty network id drops the
     * preferredNetwork part.
     */
    public static String movieDetailsUrl(final String id,
                                         final String refType,
                                         final String preferredNetworkId) {
        int path;
        if ("vod".equals(refType)) {
            path = AppStrings.new_path_details_movie_vod;
        } else if ("shared_ref".equals(refType)) {
            path = AppStrings.new_path_details_movie_shared;
        } else if ("recording".equals(refType)) {
            path = AppStrings.new_path_details_movie_recording;
        } else {
            path = AppStrings.new_path_details_movie_program;
        }
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl());
        urlBuilder.append(appContext.getString(AppManager.isTv() ? AppStrings.path_tv_details_movie : path)).append('/').append(id).append('?');
        urlBuilder.append("isDeepLink=false");
        if (StringUtils.isNotEmpty(preferredNetworkId)) {
            urlBuilder.append('&').append(preferredNetworkParam(preferredNetworkId));
        }
        return urlBuilder.toString();
    }

    /**
     * Phone builds use the VOD episode path. detailsUrl also uses this builder as its fallback for
     * types and content types it does not list.
     */
    public static String vodDetailsUrl(String id) {
        StringBuilder vodDetailsUrl = new StringBuilder();
        vodDetailsUrl.append(baseUrl());
        int path = AppManager.isTv() ? AppStrings.path_tv_details_vod : AppStrings.new_path_details_episode_vod;
        vodDetailsUrl.append(appContext.getString(path)).append('/').append(id).append('?');
        vodDetailsUrl.append("isDeepLink=false");
        return vodDetailsUrl.toString();
    }

    /**
     * Branches that break share the builder and return at the end, while the others return their
     * own result. isForRecording matters only through isShared and in the movie-recording branch.
     */
    public static String detailsUrl(final ContentData contentData,
                                    final String networkRef,
                                    final boolean isForRecording) {
        String contentId = contentData.contentId;
        StringBuilder urlBuilder = new StringBuilder();
        final String sharedRefId = contentData.getSharedRefId();
        final String refType = contentData.refType;
        // A movie with sharedRefId "sh1" and isForRecording false counts as shared, so it resolves
        // to movieDetailsUrl("sh1", "shared_ref", ...). The same movie with isForRecording true
        // keeps its own id and ref type.
        boolean isShared = StringUtils.isNotEmpty(contentData.getSharedRefId()) && !isForRecording;

        // cases are ContentData.Type ordinals
        switch (contentData.dataType.ordinal()) {
            // Ordinal cases follow the declaration order of ContentData.Type, so reordering or
            // inserting constants silently changes which branch each type takes. In this branch
            // the display name is URL encoded but contentId is not.
            case 0:
                final String itemDisplayName = contentData.sourceName;
                urlBuilder.append(baseUrl());
                urlBuilder.append(appContext.getString(AppStrings.path_details_network)).append('/').append(contentId).append('?');
                urlBuilder.append("itemDisplayName").append('=').append(AppUtils.urlEncode(itemDisplayName)).append('&');
                urlBuilder.append("isDeepLink=false");
                break;
            case 1:
                // An active offer goes to the external offer URL; otherwise the shop offer URL is
                // used.
                return AppUtils.isOfferActive(contentData) ? externalOfferUrl(contentId) : shopOfferUrl(contentId);
            case 2:
                urlBuilder.append(baseUrl());
                urlBuilder.append(appContext.getString(AppManager.isTv() ? AppStrings.path_tv_details_channel : AppStrings.new_path_details_channel))
                        .append('/').append(contentId).append('?');
                urlBuilder.append("isDeepLink=false");
                break;
            case 3:
            case 4:
            case 8:
            case 9:
                // cases are ContentData.ContentType ordinals
                switch (contentData.contentType.ordinal()) {
                    // For episodes, a shared ref takes precedence over refType. Ref types are
                    // compared ignoring case here, and an unknown ref type throws
                    // IllegalArgumentException instead of falling back.
                    case 0: {
                        String parentRef = resolveDetailsRef(contentData, networkRef);
                        String episodeUrl;
                        if (isShared) {
                            episodeUrl = sharedEpisodeDetailsUrl(sharedRefId, parentRef);
                        } else if ("program".equalsIgnoreCase(refType)) {
                            urlBuilder.append(baseUrl());
                            urlBuilder.append(appContext.getString(AppManager.isTv() ? AppStrings.path_tv_details_episode_program : AppStrings.new_path_details_episode_program))
                                    .append('/').append(contentId).append('?');
                            urlBuilder.append("isDeepLink=false");
                            if (StringUtils.isNotEmpty(parentRef)) {
                                urlBuilder.append('&').append(preferredNetworkParam(parentRef));
                            }
                            episodeUrl = urlBuilder.toString();
                        } else if ("vod".equalsIgnoreCase(refType)) {
                            episodeUrl = vodDetailsUrl(contentId);
                        } else if ("shared_ref".equalsIgnoreCase(refType)) {
                            // When refType itself is shared_ref, the content id serves as the
                            // shared id, unlike the isShared branch above, which uses sharedRefId.
                            episodeUrl = sharedEpisodeDetailsUrl(contentId, parentRef);
                        } else if ("recording".equalsIgnoreCase(refType)) {
                            episodeUrl = recordingDetailsUrl(contentId);
                        } else {
                            throw new IllegalArgumentException("Unknown episode ref type: "
                                    + refType);
                        }
                        return episodeUrl;
                    }
                    case 1: {
                        String parentRef = resolveDetailsRef(contentData, networkRef);
                        return movieDetailsUrl(!isShared ? contentId : sharedRefId, // original content id if not shared
                                                                                    // or shared ref id if shared and not for recording
                                !isShared ? refType : "shared_ref", // original ref type if not shared or shared_ref if shared and not for recording
                                parentRef);
                    }
                    case 3:
                        urlBuilder.append(baseUrl());
                        urlBuilder.append(appContext.getString(AppManager.isTv() ? AppStrings.path_tv_details_clip : AppStrings.path_details_clip))
                                .append('/').append(contentId).append('?');
                        urlBuilder.append("isDeepLink=false");
                        return urlBuilder.toString();
                    case 4:
                        urlBuilder.append(baseUrl());
                        urlBuilder.append(appContext.getString(AppManager.isTv() ? AppStrings.path_tv_details_music : AppStrings.path_details_music))
                                .append('/').append(contentId).append('?');
                        urlBuilder.append("isDeepLink=false");
                        return urlBuilder.toString();
                    // Content type ordinal 2, and any ordinal above 4, falls here and opens VOD
                    // details.
                    default:
                        return vodDetailsUrl(contentId);
                }
            // A preferredNetwork parameter is added only when resolveDetailsRef yields a non-empty
            // id.
            case 5:
                String parentRef = resolveDetailsRef(contentData, networkRef);
                urlBuilder.append(baseUrl());
                urlBuilder.append(appContext.getString(AppManager.isTv() ? AppStrings.path_tv_details_series : AppStrings.new_path_details_series))
                        .append('/').append(contentId).append('?');
                urlBuilder.append("isDeepLink=false");
                if (StringUtils.isNotEmpty(parentRef)) {
                    urlBuilder.append('&').append(preferredNetworkParam(parentRef));
                }
                return urlBuilder.toString();
            case 6:
                if (ContentData.ContentType.MOVIE == contentData.contentType) {
                    // When isForRecording is true, the movie details URL with the "recording" ref
                    // type and no network is used. Otherwise contentId is URL encoded under the
                    // movie recording details path. Neither form gets the scheduled flag.
                    return isForRecording ? movieDetailsUrl(contentId, "recording", null) : pathWithOptionalParam(getStringById(AppStrings.path_movie_recording_details), contentId);
                }
                final SeriesData recordingSeriesData = contentData.series;
                if (recordingSeriesData != null) {
                    // urlBuilder is still empty here, so the result is the built URL followed by
                    // the "&isScheduledRecording=..." suffix, which depends on that URL already
                    // having a query.
                    return urlBuilder.append(dalnoVikDetailsUrl(recordingSeriesData.id)).append(scheduledRecordingParam(contentData)).toString();
                } else {
                    return urlBuilder.append(recordingDetailsUrl(contentData.contentId)).append(scheduledRecordingParam(contentData)).toString();
                }
            // Handled like the non-movie part of case 6, without the movie check.
            case 7:
                final SeriesData progRecordingSeriesData = contentData.series;
                if (progRecordingSeriesData != null) {
                    return urlBuilder.append(dalnoVikDetailsUrl(progRecordingSeriesData.id)).append(scheduledRecordingParam(contentData)).toString();
                } else {
                    return urlBuilder.append(recordingDetailsUrl(contentData.contentId)).append(scheduledRecordingParam(contentData)).toString();
                }
            // Service tiles add no id segment and no isDeepLink parameter. The offer ids are
            // joined by StringUtils.join and encoded together as one offer_ids value.
            case 11:
                TileSummary tileSummary = contentData.getServiceData();
                final String name = tileSummary.getName();

                urlBuilder.append(baseUrl())
                        .append(appContext.getString(AppStrings.path_details_service))
                        .append("?")
                        .append("itemDisplayName")
                        .append("=")
                        .append(AppUtils.urlEncode(name))
                        .append("&")
                        .append("offer_ids")
                        .append("=")
                        .append(AppUtils.urlEncode(StringUtils.join(tileSummary.getOfferIds())));
                break;
            // All remaining Type ordinals, such as 10 or anything above 11, fall back to VOD
            // details.
            default:
                return vodDetailsUrl(contentId);
        }

        return urlBuilder.toString();
    }

    /**
     * Scheduled-recording sources give true and recently-recorded sources give false; any other
     * source looks up the recording by content id.
     */
    public static String scheduledRecordingParam(ContentData contentData) {
        StringBuilder paramBuilder = new StringBuilder();
        boolean isScheduled;
        if (contentData.dataSourceType.equals(ContentDataSource.Type.SCHEDULED_RECORDINGS)) {
            isScheduled = true;
        } else if (contentData.dataSourceType.equals(ContentDataSource.Type.RECENTLY_RECORDED)) {
            isScheduled = false;
        } else {
            com.symerex.client.rest.data.Recording recording = RecordingUtils.INSTANCE.getRecordingById(contentData.contentId);
            // A recording that cannot be found counts as not scheduled.
            isScheduled = recording != null && RecordingUtils.INSTANCE.isScheduled(recording);
        }
        // The result begins with "&", so callers append it after an existing query, for example
        // "...?isDeepLink=false&isScheduledRecording=true".
        return paramBuilder.append("&").append("isScheduledRecording").append("=").append(isScheduled).toString();
    }

    /**
     * The id is not encoded, and callers add the "&" separator themselves.
     */
    public static String preferredNetworkParam(String preferredNetworkId) {
        return "preferredNetwork=" + preferredNetworkId;
    }

    /**
     * Series (case 5) go to their details URL instead of a play URL. Type ordinals without a case,
     * such as 0, 1 or 7, throw IllegalArgumentException.
     */
    public static String tvPlayUrl(ContentData contentData) {
        // cases are ContentData.Type ordinals
        switch (contentData.dataType.ordinal()) {
            case 2:
                return tvPlayUrl(contentData.contentId, appContext.getString(AppStrings.path_tv_play_channel));
            case 3:
                return tvPlayUrl(contentData.contentId, appContext.getString(AppStrings.path_tv_play_program));
            case 4:
                return tvPlayUrl(contentData.contentId, appContext.getString(AppStrings.path_tv_play_vod));
            case 5:
                return detailsUrl(contentData);
            case 6:
                return tvPlayUrl(contentData.contentId, appContext.getString(AppStrings.path_tv_play_recording));
            case 8:
            case 9:
                return tvPlayUrl(contentData.contentId, appContext.getString(AppStrings.path_tv_play_shared));
            default:
                throw new IllegalArgumentException("Unknown contentData type: " + contentData.dataType);
        }
    }

    /**
     * The id goes into the path unencoded; detailsUrl combines this URL with the
     * scheduled-recording suffix.
     */
    public static String recordingDetailsUrl(String id) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl());
        urlBuilder.append(appContext.getString(AppManager.isTv() ? AppStrings.path_tv_details_episode_recording : AppStrings.new_path_details_episode_recording))
                .append('/').append(id).append('?');
        return urlBuilder.append("isDeepLink=false").toString();
    }

    /**
     * Delegates to pathWithOptionalParam, so an empty series id leaves out the id segment and a
     * non-empty one is URL encoded.
     */
    public static String dalnoVikDetailsUrl(String seriesId) {
        return pathWithOptionalParam(getStringById(AppStrings.path_series_recording_details), seriesId);
    }

    /**
     * For example, id "e3" with network "n7" gives base + shared episode path +
     * "/e3?isDeepLink=false&preferredNetwork=n7"; without a network the URL ends after
     * isDeepLink=false.
     */
    public static String sharedEpisodeDetailsUrl(String id, String preferredNetworkId) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl());
        urlBuilder.append(appContext.getString(AppManager.isTv() ? AppStrings.path_tv_details_episode_shared : AppStrings.new_path_details_episode_shared))
                .append('/').append(id).append('?');
        urlBuilder.append("isDeepLink=false");
        if (StringUtils.isNotEmpty(preferredNetworkId)) {
            urlBuilder.append('&');
            urlBuilder.append(preferredNetworkParam(preferredNetworkId));
        }
        return urlBuilder.toString();
    }

    /**
     * Parses the non-catchup playback URL into a Uri.
     */
    public static Uri playbackUri(MediaConstants.MEDIA_TYPE mediaType, String mediaClass, String id, long seekPosition) {
        return Uri.parse(playbackUrl(mediaType, mediaClass, id, seekPosition));
    }

    /**
     * Takes an already resolved path string, not a resource id, and URL-encodes the id; id "c1"
     * with path "/play" gives base + "/play/c1?isDeepLink=false".
     */
    public static String tvPlayUrl(String id, String path) {
        return baseUrl() + path + "/" + AppUtils.urlEncode(id) + "?isDeepLink=false";
    }

    /**
     * Like sharedEpisodeDetailsUrl, but for a caller-supplied path string with no id segment.
     */
    public static String pathWithPreferredNetwork(String path, String preferredNetworkId) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl());
        urlBuilder.append(path);
        urlBuilder.append("?");
        urlBuilder.append("isDeepLink=false");
        if (StringUtils.isNotEmpty(preferredNetworkId)) {
            urlBuilder.append('&');
            urlBuilder.append(preferredNetworkParam(preferredNetworkId));
        }
        return urlBuilder.toString();
    }

    /**
     * Both the media class and the id come from the channel, with the media type fixed to LIVE.
     */
    public static Uri livePlaybackUri(ChannelItem channel, long seekPosition) {
        return Uri.parse(playbackUrl(MediaConstants.MEDIA_TYPE.LIVE, channel.mediaClass, channel.id, seekPosition));
    }

    public static Uri vodPlaybackUri(String mediaClass, String id, long seekPosition) {
        return Uri.parse(playbackUrl(MediaConstants.MEDIA_TYPE.VOD, mediaClass, id, seekPosition));
    }

    /**
     * Recordings always use the TV media class.
     */
    public static Uri recordingPlaybackUri(String id, long seekPosition) {
        return Uri.parse(playbackUrl(MediaConstants.MEDIA_TYPE.RECORDING, MediaConstants.MEDIA_CLASS.TV.text, id, seekPosition));
    }

    public static String playbackUrl(MediaConstants.MEDIA_TYPE mediaType, String mediaClass, String id, long seekPosition) {
        return playbackUrl(mediaType, mediaClass, id, seekPosition, false);
    }

    /**
     * Query order is mediaType (only when non-null), isCatchup=true (only when requested), then
     * id, seekPosition and isDeepLink. For example, VOD, id "x1" and seek 1500 give
     * "?mediaType=<type>&id=x1&seekPosition=1500&isDeepLink=false".
     */
    public static String playbackUrl(MediaConstants.MEDIA_TYPE mediaType, String mediaClass, String id, long seekPosition,
                                     boolean isCatchup) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl());
        // One specific media class constant selects its own playback path. equals is called on the
        // constant, so a null mediaClass takes the default path.
        urlBuilder.append(appContext.getString(MediaConstants.MEDIA_CLASS.VEVO.text.equals(mediaClass) ? AppStrings.path_tv_playback_vevo
                : AppStrings.path_tv_playback));
        urlBuilder.append('?');
        if (mediaType != null) {
            urlBuilder.append("mediaType");
            urlBuilder.append('=');
            urlBuilder.append(AppUtils.urlEncode(mediaType.toString()));
        }
        if (isCatchup) {
            urlBuilder.append('&');
            urlBuilder.append("isCatchup");
            urlBuilder.append("=true");
        }
        return urlBuilder.append('&').append("id").append('=').append(AppUtils.urlEncode(id)).append('&').append("seekPosition")
                .append('=').append(AppUtils.urlEncode(Long.toString(seekPosition))).append('&').append("isDeepLink=false").toString();
    }

    /**
     * An empty param gives base + path + "?isDeepLink=false", while "s9" gives base + path +
     * "/s9?isDeepLink=false".
     */
    public static String pathWithOptionalParam(String path, String param) {
        return new StringBuilder().append(baseUrl()).append(path)
                .append(StringUtils.isNotEmpty(param) ? "/" + AppUtils.urlEncode(param) : "").append('?')
                .append("isDeepLink=false").toString();
    }

    /**
     * Resolves a string resource through appContext.
     */
    public static String getStringById(int resId) {
        return appContext.getString(resId);
    }

    /**
     * External items with a content id treat that id as a URL. Channels fetch their current
     * program before routing, and every other item, including an external item with an empty id,
     * goes through detailsUrl.
     */
    public static void openDetails(Activity activity, ContentData contentData, Intent intent, Bundle bundle, String networkRef) {
        if (ContentData.Type.EXTERNAL == contentData.dataType && StringUtils.isNotEmpty(contentData.contentId)) {
            String url = contentData.contentId;
            // The flag is checked first, so when it is on, every external link goes to the system
            // whatever it contains.
            if (FeatureFlags.getLaunchSystemIntentForExternalLinks()) {
                openExternalUrl(activity, url);
            } else if (url.toLowerCase().contains("///shop")) {
                ActivityLauncher.startUri(activity, shopUrl());
            } else if (url.toLowerCase().contains("http")) {
                Analytics.trackExternalLink(url);
                Intent webIntent = new Intent();
                webIntent.putExtra("webViewUrl", url);
                webIntent.putExtra("webViewButtonActionVisibility", false);
                webIntent.putExtra("webViewControlVisibility", true);
                ActivityLauncher.startUriForResult(activity, webUrl(), null, 0, webIntent);
            } else if (url.toLowerCase().startsWith(baseUrl())) {
                ActivityLauncher.startUri(activity, url);
            } else {
                openExternalUrl(activity, url);
            }
        } else if (ContentData.Type.CHANNEL == contentData.dataType) {
            // The program is fetched on the io scheduler and handled on the main thread. The
            // activity is used after this asynchronous call returns.
            EpgUtils.fetchProgram(contentData.getChannelId()).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(result -> {
                if (result != null && result.getProgram() != null) {
                    ActivityLauncher.startUriWithOptions(activity, detailsUrl(ContentUtils.programToContentData(result.getProgram())), null, 0, intent, bundle);
                } else {
                    // A missing result or program shows a data error alert; stream errors are
                    // shown through the same alert builder.
                    new ErrorAlert.ErrorAlertBuilder(new SimpleException(ErrorType.DATA_ERROR, "program data is null")).show(activity);
                }
            }, error -> new ErrorAlert.ErrorAlertBuilder(error).show(activity));
        } else {
            // Uses no recording mode, and the resulting path is logged before launch.
            String detailsPath = detailsUrl(contentData, networkRef, false);
            RemoteLogHub.getInstance().debug("d", "Go to details path: {}", detailsPath);
            ActivityLauncher.startUriWithOptions(activity, detailsPath, null, 0, intent, bundle);
        }
    }

    /**
     * The link is tracked before the resolvability check, so it is recorded even when nothing
     * opens.
     */
    public static void openExternalUrl(Activity activity, String url) {
        Analytics.trackExternalLink(url);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // only launch when some activity can handle the link
        if (activity.getPackageManager().queryIntentActivities(intent, 65536).size() > 0) {
            ActivityLauncher.startIntentForResult(activity, intent, 0);
        }
    }

    /**
     * Details URL with no network override and recording mode off.
     */
    public static String detailsUrl(ContentData contentData) {
        return detailsUrl(contentData, null, false);
    }

    /**
     * A null url does nothing. The page URL reaches the web view screen as an extra, while the
     * routed URL is always webUrl(); the fragment type extra is added only when non-null.
     */
    public static void openWebView(Activity activity, String url, String title, String fragmentType, boolean showUpNavigation) {
        if (url != null) {
            Intent intent = new Intent();
            intent.putExtra("webViewUrl", url);
            intent.putExtra("webViewButtonActionVisibility", false);
            intent.putExtra("webViewControlVisibility", true);
            intent.putExtra("webViewTitleText", title);
            intent.putExtra("webViewShowUpNavigation", showUpNavigation);
            if (fragmentType != null) {
                intent.putExtra("webviewWebfragmentType", fragmentType);
            }
            ActivityLauncher.startUriForResult(activity, webUrl(), null, 0, intent);
        }
    }

    /**
     * An explicit non-empty networkRef wins; otherwise the preferred network comes from
     * ContentUtils with a null second argument.
     */
    public static String resolveDetailsRef(ContentData contentData, String networkRef) {
        if (StringUtils.isNotEmpty(networkRef)) {
            return networkRef;
        }
        return ContentUtils.getPreferredNetworkId(contentData, null);
    }
}
