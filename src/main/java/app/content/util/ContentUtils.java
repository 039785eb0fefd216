/*
 * Static helpers that turn backend records (tiles, programs, VOD items, recordings, shared refs,
 * series, channels, offers, search hits) into ContentData. On top of that they load content by
 * reference type, pick featured items, bind labels, and choose data sources, module binders and
 * loaders. Loading goes through loadContent, which dispatches on the ref type string, reuses a
 * passed ContentData only when it already holds the needed details, and otherwise fetches through
 * the app's playback, recording, search or guide services and maps the answer back through the
 * converters. The tile and shared ref converters copy parent metadata into their child program and
 * VOD objects in place. Thumbnail work shares mutable static state: getThumbnailUrls writes
 * thumbnailTemplate and visualSeekMediaType, and buildLiveThumbnailUrl reads and overwrites
 * thumbnailTemplate, so that field must be set before it runs.
 */
package app.content.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.DraweeConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.android.gms.common.internal.Preconditions;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.symerex.client.auth.AuthController;
import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.SupportedMediaType;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.NetworkData;
import com.symerex.client.rest.data.OfferData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.RecentsListItem;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SearchHitDetails;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.DalnoVik;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.rest.data.sharedref.AssetRef;
import com.symerex.client.rest.data.sharedref.HintedAssetRef;
import com.symerex.client.rest.data.sharedref.SharedRef;
import com.symerex.client.rest.data.sharedref.SharedRefBaseObject;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;
import com.symerex.client.rest.data.sharedref.SharedRefMemberAsset;
import com.symerex.client.rest.data.sharedref.SharedRefSearchHit;
import com.symerex.visualseek.MobiVisualSeekProvider;

import app.auth.LogProvider;
import app.track.model.StringUtils;
import app.base.AppServices;
import app.core.R;
import app.datasource.AggregatorTileSource;
import app.datasource.CatchupDataSource;
import app.datasource.ChannelDataSource;
import app.datasource.ClipDataSource;
import app.datasource.DefaultFallbackDataSource;
import app.datasource.MusicSearchSource;
import app.datasource.EpisodeSearchSource;
import app.datasource.FullTextSearchSource;
import app.core.datasource.HeaderContentData;
import app.datasource.LiveProgramDataSource;
import app.datasource.MarketingTilesSource;
import app.datasource.MovieRecommendationSource;
import app.datasource.MovieSearchSource;
import app.datasource.MoviesOnNowSource;
import app.datasource.NetworkDataSource;
import app.datasource.NewsOnNowDataSource;
import app.datasource.OfferDataSource;
import app.datasource.ProfileRecommendationDataSource;
import app.datasource.ProgramDataSource;
import app.datasource.RecentlyRecordedDataSource;
import app.datasource.RecentlyWatchedDataSource;
import app.datasource.RecentsRelatedSource;
import app.datasource.RecommendationsDataSource;
import app.datasource.ChannelSearchDataSource;
import app.datasource.RelatedContentSource;
import app.datasource.ScheduledRecordingDataSource;
import app.datasource.SearchResultSource;
import app.datasource.SeriesRecommendationSource;
import app.datasource.SeriesSearchSource;
import app.datasource.SharedRefSource;
import app.datasource.SportsOnNowSource;
import app.datasource.VodLookupDataSource;
import app.di.AppComponent;
import d.a.a.a.b.epg.ChannelItem;
import d.a.a.a.b.epg.EpgConfig;
import d.a.a.a.b.epg.EpgUtils;
import app.error.code.ErrorCodeBuilder;
import app.ui.inline.ContentItem;
import app.ui.inline.TextState;
import app.content2.ContentRequestBuilder;
import app.content2.MovieDetailLoader;
import app.content2.MovieLoader;
import app.core.loader.SeriesLoader;
import app.content2.DalnoVikLoader;
import app.analytics.RemoteLogHub;
import app.parental2.PinResultListener;
import app.blackout.BlackoutPolicyProvider;
import app.localnow.session.SessionData;
import app.playback.api.PlaybackListener;
import app.playback.api.PlayerController;
import app.offers.ContentOfferChecker;
import app.core.recording.RecordingDetailsMapper;
import app.aggregator.TileSummary;
import app.settings.AppConfigOverrides;
import app.content.AccessibilityEventSender;
import app.content.AppUtils;
import app.content.HeaderNetworkFetcher;
import app.content.Preferences;
import app.content.Timeslice;
import app.content.VendingSkus;
import app.content.dictionary.Dictionary;
import app.data.tokens.TemplateRenderer;
import app.paging.SearchRepository;
import app.paging.SearchResult;
import app.image.CachedImageSpan;
import app.alert.AlertBuilder;
import app.alert.SimpleAlert.SimpleAlertBuilder;
import app.home.PlaybackLauncher;
import ui.module.tile.ModuleBinder;
import app.home.module.binder.layout.CardHorizontalModule;
import app.home.module.binder.layout.FullBleedModule;
import app.home.module.binder.layout.LandscapeBriefModule;
import app.home.module.binder.layout.LandscapeGridModule;
import app.home.module.binder.layout.LandscapeHorizontalModule;
import app.home.module.binder.layout.LandscapeHorizontalSnapModule;
import app.home.module.binder.layout.LogoHorizontalModule;
import app.home.module.binder.layout.PosterBriefModule;
import app.ui.home.module.PosterGridModule;
import app.home.module.binder.layout.PosterHorizontalModule;
import app.ui.home.module.SmallLandscapeListModule;
import app.home.module.details.DetailsTextHolder;
import d.a.a.recents.RecentsRepository;
import d.a.a.recents.RecentsEntry;
import app.subscribe.DateTimeUtil;
import app.animation.ContentSource;
import app.animation.UiFlowNavigator;
import app.tv.mainmenu.UiFragmentInterface;
import app.parental.PinEnforcementOverlayFragment;
import app.tv.row.ContentListRow;
import app.recordings.ContentRow;
import app.recordings.DelegatingRowPresenter;
import app.recordings.InlineInfoController;
import app.vending.Offer;
import app.offer.model.OfferDetails;

import rx.Observable;
import rx.Single;
import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousSingle;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.resources.TextAppearance;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.elevation.ElevationOverlayProvider;
import com.google.firebase.components.Component;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.protobuf.LazyField;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UnknownFieldSetLite;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.PresenterSelector;
import unnamed.ContentDataComparator;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.OkHttpClient;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Pair;

import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.json.JSONException;

import rx.internal.operators.EmptyObservableHolder;
import rx.schedulers.Schedulers;

/**
 * Every member is static; the class is abstract, so it cannot be instantiated directly and its
 * helpers are called on the class itself.
 */
public abstract class ContentUtils {
    public static JsonObject configJson;
    /**
     * Written by getThumbnailUrls to LIVE, VOD or RECORDING for the last media type it handled; a
     * call with any other media type leaves the previous value in place.
     */
    public static MobiVisualSeekProvider.VS_MEDIA_TYPE visualSeekMediaType;
    /**
     * Mutable template shared by getThumbnailUrls and buildLiveThumbnailUrl. After
     * buildLiveThumbnailUrl runs it holds the template with {MID} and {QUALITY} already filled in,
     * not the raw template.
     */
    public static String thumbnailTemplate;
    /**
     * updatePlayButton does nothing while this is null, so it must be assigned before play buttons
     * are expected to show.
     */
    public static PlaybackLauncher playbackLauncher;

    /**
     * Returns a Task that is already complete and successful, so awaitTask hands back tResult
     * through getTaskResult without blocking, and listeners see a finished task.
     */
    public static <TResult> Task<TResult> taskForResult(TResult tResult) {
        TaskCompletionSource<TResult> task = new TaskCompletionSource<>();
        task.setResult(tResult);
        return task.getTask();
    }

    /**
     * Picks the featured items out of the given shared ref assets, in this order: the most recent
     * VOD asset, a recorded asset, the most recent catchup asset, an asset that is on now and an
     * ongoing recording.
     */
    public static List<ContentData> pickFeaturedContent(List<ContentData> sharedRefAssets) {
        // At most five entries, one per category, added in the order VOD, recorded, catchup, on
        // now, ongoing recording. Each category filters sharedRefAssets on its own and no
        // deduplication is done across them.
        List<ContentData> featuredContent = new ArrayList<>();
        AppServices models = AppManager.models;
        RecentsRepository prefsDataModel = models.getRecentsRepository();
        // The local recents are read once and reused for the VOD, recorded and catchup picks
        // below.
        List<RecentsEntry> allRecents = prefsDataModel.getLocal();

        List<ContentData> vodAssets = new ArrayList<>();
        for (ContentData asset : sharedRefAssets) {
            if (asset.isVod()) {
                vodAssets.add(asset);
            }
        }
        // latestRecent returns null only for an empty list; otherwise it returns the VOD asset
        // tied to the newest recent, or the first VOD asset when none has a recent.
        ContentData lastRecentVod = latestRecent(vodAssets, allRecents);
        if (lastRecentVod != null) {
            featuredContent.add(lastRecentVod);
        }

        // Recorded asset: the one of the most recent recent, else the only resumable one,
        // else the one with the latest recording start time.
        List<ContentData> recordedAssets = new ArrayList<>();
        for (ContentData asset : sharedRefAssets) {
            // Both checks are needed: the asset must carry a Recording object and RecordingUtils
            // must report it as recorded.
            if (asset.recording != null && RecordingUtils.INSTANCE.isContentRecorded(asset)) {
                recordedAssets.add(asset);
            }
        }
        ContentData nextRecording;
        if (recordedAssets.isEmpty()) {
            nextRecording = null;
        } else {
            // Holds one entry per asset and recent whose ids match, so several recents for the
            // same asset all take part in the newest-recent search below.
            List<RecentsEntry> matchingRecents = new ArrayList<>();
            for (ContentData asset : recordedAssets) {
                for (RecentsEntry recent : allRecents) {
                    if (Intrinsics.areEqual((Object) recent.item.ref_id, (Object) asset.contentId)) {
                        matchingRecents.add(recent);
                    }
                }
            }
            // Linear search for the newest creation_time. The comparison is strictly less than, so
            // among equal times the earlier entry wins; for times 5, 9, 9 the first entry with 9
            // is kept.
            Iterator<RecentsEntry> recentIterator = matchingRecents.iterator();
            RecentsEntry mostRecent;
            if (!recentIterator.hasNext()) {
                mostRecent = null;
            } else {
                mostRecent = recentIterator.next();
                if (recentIterator.hasNext()) {
                    Comparable latestTime = mostRecent.item.creation_time;
                    do {
                        RecentsEntry recent = recentIterator.next();
                        Comparable creationTime = recent.item.creation_time;
                        if (latestTime.compareTo(creationTime) < 0) {
                            mostRecent = recent;
                            latestTime = creationTime;
                        }
                    } while (recentIterator.hasNext());
                }
            }
            // The winning recent came from a match against one of recordedAssets, so this lookup
            // finds the first recorded asset with that content id.
            if (mostRecent != null) {
                ContentData match = null;
                for (ContentData asset : recordedAssets) {
                    RecentsListItem item = mostRecent.item;
                    if (Intrinsics.areEqual((Object) asset.contentId, item != null ? (Object) item.ref_id : (Object) null)) {
                        match = asset;
                        break;
                    }
                }
                nextRecording = match;
            } else {
                // Reached only when no recorded asset has a recent. A single playable recording is
                // taken directly; zero or several fall through to the latest-start search.
                List<ContentData> resumableAssets = new ArrayList<>();
                for (ContentData asset : recordedAssets) {
                    if (RecordingUtils.INSTANCE.isRecordingPlayable(asset.recording)) {
                        resumableAssets.add(asset);
                    }
                }
                if (resumableAssets.size() == 1) {
                    List<ContentData> onlyResumable = new ArrayList<>();
                    for (ContentData asset : recordedAssets) {
                        if (RecordingUtils.INSTANCE.isRecordingPlayable(asset.recording)) {
                            onlyResumable.add(asset);
                        }
                    }
                    nextRecording = CollectionsKt.first(onlyResumable);
                } else {
                    // Picks the asset with the largest recording_start_time, keeping the earlier
                    // one on ties; starts 100, 300, 200 give the asset with 300.
                    Iterator<ContentData> assetIterator = recordedAssets.iterator();
                    ContentData latest;
                    if (!assetIterator.hasNext()) {
                        latest = null;
                    } else {
                        latest = assetIterator.next();
                        if (assetIterator.hasNext()) {
                            long latestStart = latest.recording.recording_start_time;
                            do {
                                ContentData asset = assetIterator.next();
                                long recordingStart = asset.recording.recording_start_time;
                                if (latestStart < recordingStart) {
                                    latest = asset;
                                    latestStart = recordingStart;
                                }
                            } while (assetIterator.hasNext());
                        }
                    }
                    nextRecording = latest;
                }
            }
        }
        if (nextRecording != null) {
            featuredContent.add(nextRecording);
        }

        // Catchup uses the same rule as VOD: the asset of the newest recent, else the first
        // catchup asset.
        List<ContentData> catchupAssets = new ArrayList<>();
        for (ContentData asset : sharedRefAssets) {
            if (asset.isCatchupAvailable()) {
                catchupAssets.add(asset);
            }
        }
        ContentData lastCatchup = latestRecent(catchupAssets, allRecents);
        if (lastCatchup != null) {
            featuredContent.add(lastCatchup);
        }

        List<ContentData> onNowAssets = new ArrayList<>();
        for (ContentData asset : sharedRefAssets) {
            if (asset.isOnAir()) {
                onNowAssets.add(asset);
            }
        }
        ContentData currentContent;
        // One on-air asset is taken as is. For several, the path depends on how many distinct
        // start times they have.
        if (!onNowAssets.isEmpty()) {
            if (onNowAssets.size() == 1) {
                currentContent = onNowAssets.get(0);
            } else {
                // This grouping only serves to count distinct start times; with a single start
                // time the whole list is sorted with ContentDataComparator(0) and its first
                // element is taken.
                LinkedHashMap<Long, List<ContentData>> byStartTime = new LinkedHashMap<>();
                for (ContentData asset : onNowAssets) {
                    Long startTime = asset.getStartTime();
                    List<ContentData> group = byStartTime.get(startTime);
                    if (group == null) {
                        group = new ArrayList<>();
                        byStartTime.put(startTime, group);
                    }
                    group.add(asset);
                }
                if (byStartTime.size() == 1) {
                    currentContent = CollectionsKt.sortedWith(onNowAssets, new ContentDataComparator<>(0)).get(0);
                } else {
                    // With several start times, the assets are grouped by start time again so the
                    // group for the latest start can be looked up below; start times 10, 20, 20
                    // give groups {10} and {20, 20}.
                    LinkedHashMap<Long, List<ContentData>> groups = new LinkedHashMap<>();
                    for (ContentData asset : onNowAssets) {
                        Long startTime = asset.getStartTime();
                        List<ContentData> group = groups.get(startTime);
                        if (group == null) {
                            group = new ArrayList<>();
                            groups.put(startTime, group);
                        }
                        group.add(asset);
                    }
                    // Finds the on-air asset with the latest start time, ties keeping the first;
                    // only its start time matters, to select its group.
                    Iterator<ContentData> assetIterator = onNowAssets.iterator();
                    ContentData latest;
                    if (!assetIterator.hasNext()) {
                        latest = null;
                    } else {
                        latest = assetIterator.next();
                        if (assetIterator.hasNext()) {
                            long latestStart = latest.getStartTime();
                            do {
                                ContentData asset = assetIterator.next();
                                long startTime = asset.getStartTime();
                                if (latestStart < startTime) {
                                    latest = asset;
                                    latestStart = startTime;
                                }
                            } while (assetIterator.hasNext());
                        }
                    }
                    // onNowAssets has at least two elements here, so latest is non-null and its
                    // group exists; that group is sorted with ContentDataComparator(1) and its
                    // first element becomes the on-now pick.
                    List<ContentData> latestGroup = groups.get(latest != null ? Long.valueOf(latest.getStartTime()) : null);
                    if (latestGroup != null) {
                        List<ContentData> sortedGroup = CollectionsKt.sortedWith(latestGroup, new ContentDataComparator(1));
                        if (sortedGroup != null) {
                            currentContent = sortedGroup.get(0);
                        } else {
                            currentContent = null;
                        }
                    } else {
                        currentContent = null;
                    }
                }
            }
        } else {
            currentContent = null;
        }
        if (currentContent != null) {
            featuredContent.add(currentContent);
        }

        List<ContentData> ongoingRecordings = new ArrayList<>();
        for (ContentData asset : sharedRefAssets) {
            Recording recording = asset.recording;
            boolean isOngoing;
            // An ongoing recording is one that is neither upcoming nor past according to
            // RecordingUtils; assets without a Recording never count.
            if (recording != null) {
                RecordingUtils recordingUtils = RecordingUtils.INSTANCE;
                isOngoing = !recordingUtils.isUpcoming(recording) && !recordingUtils.isPastRecording(recording);
            } else {
                isOngoing = false;
            }
            if (isOngoing) {
                ongoingRecordings.add(asset);
            }
        }
        ContentData onGoingRecording;
        if (ongoingRecordings.isEmpty()) {
            onGoingRecording = null;
        } else if (ongoingRecordings.size() == 1) {
            onGoingRecording = ongoingRecordings.get(0);
        } else {
            Iterator<ContentData> assetIterator = ongoingRecordings.iterator();
            ContentData latest;
            if (!assetIterator.hasNext()) {
                latest = null;
            } else {
                latest = assetIterator.next();
                if (assetIterator.hasNext()) {
                    long latestStart = latest.recording.recording_start_time;
                    do {
                        ContentData asset = assetIterator.next();
                        long recordingStart = asset.recording.recording_start_time;
                        if (latestStart < recordingStart) {
                            latest = asset;
                            latestStart = recordingStart;
                        }
                    } while (assetIterator.hasNext());
                }
            }
            onGoingRecording = latest;
        }
        if (onGoingRecording != null) {
            featuredContent.add(onGoingRecording);
        }
        return featuredContent;
    }

    /**
     * Maps a layout name to its module binder; any unknown name falls back to
     * LandscapeBriefModule, the same as "landscape_brief". A null layout throws
     * NullPointerException because switching on a null String does.
     */
    public static ModuleBinder createModuleBinder(String layout) {
        switch (layout) {
            case "full_bleed":
                return new FullBleedModule<>();
            case "landscape_brief":
                return new LandscapeBriefModule<>();
            case "landscape_horizontal":
                return new LandscapeHorizontalModule<>();
            case "poster_brief":
                return new PosterBriefModule<>();
            case "poster_horizontal":
                // The poster horizontal module is the only one built with a constructor argument.
                return new PosterHorizontalModule<>(true);
            case "poster_grid":
                return new PosterGridModule<>();
            case "landscape_grid":
                return new LandscapeGridModule<>();
            case "landscape_horizontal_snap":
                return new LandscapeHorizontalSnapModule<>();
            case "small_landscape_list":
                return new SmallLandscapeListModule<>();
            case "logo_horizontal":
                return new LogoHorizontalModule<>();
            case "card_horizontal":
                return new CardHorizontalModule<>();
            default:
                return new LandscapeBriefModule<>();
        }
    }

    public static Observable<SharedRefDetailsResponse> fetchSharedRefDetails(String refId) {
        // Both branches send the same regions and ref id; when user regions are supported, the
        // overload taking two extra arguments is used with both passed as null.
        return AppUtils.isUserRegionsSupported()
                ? AppManager.models.getGuideApi().getSharedRefDetails(AppUtils.getUserRegions2(), refId, null, null)
                : AppManager.models.getGuideApi().getSharedRefDetails(AppUtils.getUserRegions2(), refId);
    }

    public static boolean requestAccessibilityFocus(View view) {
        // Posting defers the AccessibilityEventSender until the view's message queue runs it; the
        // returned boolean is View.post's result, true when the runnable was queued.
        return view.post(new AccessibilityEventSender(view));
    }

    public static boolean isBlockedRating(String s) {
        // Reads the blocked ratings from client config on every call; when the setting is missing
        // or empty, no rating is blocked.
        String rating = AppServices.getClientConfig().getString("blocked_child_protection_ratings");
        if (StringUtils.isNotEmpty((CharSequence) rating)) {
            // A rating is blocked only when it equals an element of the configured list exactly; a
            // null rating is looked up like any other value.
            return StringUtils.toList(rating).contains(s);
        }
        return false;
    }

    public static Single<Boolean> checkAccessible(ContentData contentData) {
        // Only programs on a channel with blackout enabled are checked against
        // BlackoutPolicyProvider over the program's start and end times; every other case emits
        // false immediately without scheduling work.
        if (contentData.dataType == ContentData.Type.PROGRAM) {
            ChannelItem channel = AppManager.models.getPlaybackManager().getChannelById(contentData.getChannelId());
            if (AppUtils.isBlackoutEnabled(channel)) {
                return new BlackoutPolicyProvider().isBlackedOutInRange(channel, contentData.getStartTime(),
                        contentData.getEndTime());
            }
        }
        Boolean blackedOut = false;
        return ScalarSynchronousSingle.create(blackedOut);
    }

    public static boolean isNotExpired(ContentData contentData) {
        // Content not available for purchase is always reported as expired, whatever its expiry
        // field says.
        boolean isAvailable = ContentOfferChecker.isAvailableForPurchase(contentData);
        boolean notExpired = false;
        if (isAvailable) {
            // An expiry of 0 means no expiry; only contents with a date in the past are rejected.
            VideoOnDemandData vod;
            Recording recording;
            ProgramData program;
            Tile tile;
            long expire;
            // The expiry is taken from the first source that applies, in this order: VOD expires,
            // recording expiry_time, program expires, then the tile's expires for any non-channel
            // type. Channels and content without any of these get 0.
            if (contentData.isVod() && (vod = contentData.vod) != null) {
                expire = vod.expires;
            } else if (contentData.isRecording() && (recording = contentData.recording) != null) {
                expire = recording.expiry_time;
            } else if (ContentData.Type.PROGRAM.equals(contentData.dataType) && (program = contentData.program) != null) {
                expire = program.expires;
            } else if (!ContentData.Type.CHANNEL.equals(contentData.dataType) && (tile = contentData.tile) != null) {
                expire = tile.expires;
            } else {
                expire = 0L;
            }
            // Expiry times are seconds, compared with the current time in seconds. The bound is
            // inclusive, so content expiring exactly now still counts as not expired; expire 1000
            // with now 2000 gives false.
            if (expire == 0L || expire >= DateTimeUtil.currentTimeSeconds()) {
                notExpired = true;
            }
        }
        return notExpired;
    }

    public static boolean isParentallyRestricted(ContentData contentData) {
        // The rating is rendered even when parental controls are off, because the forced PIN
        // override can make the result true on its own.
        String rating = TemplateRenderer.render(contentData, "{parental_guidance_rating}");
        // && binds tighter than ||, so the result is true when controls are on and the rating is
        // blocked, or when pref_force_pincheck is overridden to true.
        return ProfileManager.getInstance().isParentalControlsEnabled() && isBlockedRating(rating)
                || Boolean.TRUE.equals(AppConfigOverrides.getBooleanOverride(R.string.pref_force_pincheck));
    }

    public static boolean isMovie(ContentData contentData) {
        return ContentData.ContentType.MOVIE == contentData.contentType;
    }

    public static String buildLiveThumbnailUrl(String mediaId) {
        // thumbnailTemplate must be non-null here or replace throws NullPointerException. This
        // line overwrites the static field with its filled form; once filled it holds no
        // placeholders, so later calls leave it unchanged until someone reassigns it, as
        // getThumbnailUrls does before each call.
        thumbnailTemplate = thumbnailTemplate.replace("{MID}", mediaId).replace("{QUALITY}", "150_T");
        // The returned URL comes from a fresh template honouring use_thumbnail_list, so it can
        // differ from the string just stored in the field. With a template of the form
        // "x{MID}y{QUALITY}" and media id "m1" the result is "xm1y150_T".
        return getThumbnailTemplate(SupportedMediaType.LIVE).replace("{MID}", mediaId).replace("{QUALITY}", "150_T");
    }

    public static Long contentLengthOf(HttpMessage message) {
        // Returns null both when the header is absent and when its value is not a number; only the
        // parse failure is logged, at debug level.
        try {
            Header header = message.getFirstHeader("content-length");
            if (header != null) {
                return Long.parseLong(header.getValue());
            }
        } catch (NumberFormatException e) {
            Log.d("FirebasePerformance", "The content-length value is not a valid number");
        }

        return null;
    }

    public static Calendar getUtcNow() {
        // utcCalendarCopy(null) clears every field, so this calendar is not the current time but
        // the cleared state, which reads as 1 January 1970 00:00 UTC until fields are set;
        // startOfDay relies on that to get midnight.
        return utcCalendarCopy((Calendar) null);
    }

    public static <TResult> Task<TResult> taskForException(Exception exception) {
        // Returns an already failed Task, so getTaskResult on it throws an ExecutionException
        // wrapping the given exception.
        TaskCompletionSource<TResult> task = new TaskCompletionSource<>();
        task.setException(exception);
        return task.getTask();
    }

    public static Calendar getTodayCalendar() {
        // The local-zone instant is converted to its UTC date first. At 23:30 in a zone five hours
        // behind UTC it is already 04:30 the next day in UTC, so the result is that next day's
        // midnight UTC.
        return startOfDay(Calendar.getInstance());
    }

    public static String seasonNumberOf(ContentData contentData) {
        // Sources are checked in order: VOD, then program or individual recording, then shared
        // ref. A VOD season of zero or less yields "", while program and shared ref season strings
        // are returned unchanged.
        String seasonNumber = "";
        if (contentData.vod != null) {
            int seasonNumberInt = contentData.vod.season_number;
            if (seasonNumberInt > 0) {
                seasonNumber = Integer.toString(seasonNumberInt);
            }
        } else if (contentData.dataType == ContentData.Type.PROGRAM
                || contentData.dataType == ContentData.Type.INDIVIDUAL_RECORDING) {
            ProgramData programItem = contentData.program;
            if (programItem != null) {
                seasonNumber = programItem.season_number;
            }
        } else if ("shared_ref".equalsIgnoreCase(contentData.refType)) {
            SharedRefBaseObject sharedRefBaseObject = contentData.sharedRefObject;
            if (sharedRefBaseObject != null) {
                seasonNumber = sharedRefBaseObject.season_number;
            }
        }
        return seasonNumber;
    }

    public static boolean isRtl(View view) {
        // Layout direction 1 is ViewCompat.LAYOUT_DIRECTION_RTL.
        return ViewCompat.getLayoutDirection(view) == 1;
    }

    /**
     * Maps each ContentDataSource.Type to the source of that type. CURATED_AGGREGATOR_LIST and
     * UNKNOWN throw IllegalArgumentException.
     */
    public static ContentDataSource<?> createDataSource(ContentDataSource.Type type) {
        switch (type) {
            case NETWORK:
                return new NetworkDataSource();
            case CHANNEL:
                return new ChannelDataSource();
            case SERIES:
                // DefaultFallbackDataSource takes the primary source first and the fallback
                // second; series use recommendations backed by search.
                return new DefaultFallbackDataSource((ContentDataSource) new SeriesRecommendationSource(), (ContentDataSource) new SeriesSearchSource());
            case OFFER:
                return new OfferDataSource();
            case CLIP:
                return new ClipDataSource();
            case MOVIE:
                return new DefaultFallbackDataSource((ContentDataSource) new MovieRecommendationSource(), (ContentDataSource) new MovieSearchSource());
            case VOD:
                return new VodLookupDataSource();
            case POPULARITY_RECOMMENDATION:
                return new RecommendationsDataSource(ContentDataSource.Type.POPULARITY_RECOMMENDATION);
            case PROFILE_RECOMMENDATION:
                // The app component is cast to RestClientComponent to reach the AuthController; a
                // component of another type would throw ClassCastException here and in the other
                // cases that do the same.
                return new ProfileRecommendationDataSource(((AppComponent.RestClientComponent) AppManager.component).getAuthController());
            case POPULARITY_RECOMMENDATION_WITH_FALLBACK:
                return new DefaultFallbackDataSource(
                        (ContentDataSource) new RecommendationsDataSource(ContentDataSource.Type.POPULARITY_RECOMMENDATION),
                        new SearchResultSource());
            case PROFILE_RECOMMENDATION_WITH_FALLBACK:
                return new DefaultFallbackDataSource(
                        (ContentDataSource) new ProfileRecommendationDataSource(((AppComponent.RestClientComponent) AppManager.component).getAuthController()),
                        new SearchResultSource());
            case RECENTLY_WATCHED:
                return new RecentlyWatchedDataSource();
            case RELATED_TO_RECENTS:
                return new RecentsRelatedSource(((AppComponent.RestClientComponent) AppManager.component).getAuthController());
            case RECENTLY_RECORDED:
                return new RecentlyRecordedDataSource();
            case SCHEDULED_RECORDINGS:
                return new ScheduledRecordingDataSource();
            case SPORTS_ON_NOW:
                return new SportsOnNowSource();
            case NEWS_ON_NOW:
                return new NewsOnNowDataSource();
            case MOVIES_ON_NOW:
                return new MoviesOnNowSource();
            case AGGREGATOR_LIST:
                return new AggregatorTileSource();
            case SEARCH_RESULT:
                return new SearchResultSource();
            case CHANNEL_SEARCH_RESULT:
                return new ChannelSearchDataSource();
            case MARKETING:
                return new MarketingTilesSource(Dictionary.getInstance());
            case RELATED_CONTENT:
                return new RelatedContentSource(((AppComponent.RestClientComponent) AppManager.component).getAuthController());
            case PROGRAM:
                return new ProgramDataSource();
            case SHARED_REF_DETAILS:
                return new SharedRefSource();
            case LIVE:
                return new LiveProgramDataSource();
            case MUSIC:
                return new MusicSearchSource();
            case FULL_SEARCH_QUERY:
                return new FullTextSearchSource();
            case EPISODE:
                return new EpisodeSearchSource();
            case CATCHUP:
                return new CatchupDataSource();
            default:
                // A null type never gets this far, since switching on a null enum throws
                // NullPointerException first.
                throw new IllegalArgumentException(
                        "ContentDataSourceFactory -> createSource() is called with illegal data type: " + type.name());
        }
    }

    public static String episodeNumberOf(ContentData contentData) {
        // Mirrors seasonNumberOf with episode fields: VOD numbers of zero or less give "", and
        // program or shared ref strings pass through unchanged.
        String episodeNumber = "";
        if (contentData.vod != null) {
            int episodeNumberInt = contentData.vod.episode_number;
            if (episodeNumberInt > 0) {
                episodeNumber = Integer.toString(episodeNumberInt);
            }
        } else if (contentData.dataType == ContentData.Type.PROGRAM
                || contentData.dataType == ContentData.Type.INDIVIDUAL_RECORDING) {
            ProgramData programItem = contentData.program;
            if (programItem != null) {
                episodeNumber = programItem.episode_number;
            }
        } else if ("shared_ref".equalsIgnoreCase(contentData.refType)) {
            SharedRefBaseObject sharedRefBaseObject = contentData.sharedRefObject;
            if (sharedRefBaseObject != null) {
                episodeNumber = sharedRefBaseObject.episode_number;
            }
        }
        return episodeNumber;
    }

    public static long originalAirDateOf(ContentData contentData) {
        if (contentData == null) {
            // Long.MIN_VALUE is the "no date" result for null input, unknown types and
            // non-positive dates alike, so callers test for that sentinel rather than for zero.
            return Long.MIN_VALUE;
        }
        long originalAirDate = Long.MIN_VALUE;
        // Program and individual recording types read their ProgramData first; other types try the
        // shared ref object, then VOD, then a numeric tile string.
        if (contentData.dataType == ContentData.Type.PROGRAM
                || contentData.dataType == ContentData.Type.INDIVIDUAL_RECORDING) {
            ProgramData programItem = contentData.program;
            if (programItem != null) {
                originalAirDate = programItem.original_air_date;
            }
        } else if (contentData.sharedRefObject != null) {
            originalAirDate = contentData.sharedRefObject.original_air_date;
        } else if (contentData.vod != null) {
            originalAirDate = contentData.vod.original_air_date;
        } else if (contentData.sharedRefObject != null) {
            originalAirDate = contentData.sharedRefObject.original_air_date;
        } else if (contentData.tile != null && StringUtils.isNotEmpty((CharSequence) contentData.tile.original_air_date)) {
            // A tile date such as "12345" parses to 12345; a non-numeric value is logged remotely
            // and yields the sentinel instead of throwing.
            try {
                originalAirDate = Long.valueOf(contentData.tile.original_air_date);
            } catch (NumberFormatException nfe) {
                RemoteLogHub.getInstance().log("ContentUtils", EventConstants.LogLevel.ERROR,
                        "Expected original_air_date as long in Tile but received: "
                                + contentData.tile.original_air_date, new Object[0]);
                originalAirDate = Long.MIN_VALUE;
            }
        }
        // Any zero or negative date collapses to Long.MIN_VALUE, so an unset field never appears
        // as a real date.
        return originalAirDate > 0L ? originalAirDate : Long.MIN_VALUE;
    }

    public static TimeZone utcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    public static Single<ContentData> loadContentById(String refId, String refType) {
        // Passing no existing ContentData means nothing can be reused, so every supported ref type
        // goes through its full lookup.
        return loadContent(refId, refType, (ContentData) null);
    }

    public static String toBlackoutString(ChannelItem channelItem) {
        // Produces a bracketed one-line summary of the channel for log messages, for example
        // [Name:News, id: 7, ...].
        return "[Name:" + channelItem.title + ", id: " + channelItem.id + ", callSign: "
                + channelItem.callSign() + ", channelNum: " + channelItem.channelNumber + ", mediaId: "
                + channelItem.mediaId + "]";
    }

    public static long getServerTimeOffset() {
        // Returns the EPG cache duration; getCatchupWindowSeconds falls back to this value and
        // createTimeRange uses the same duration for its window.
        return EpgConfig.getInstance().cacheDuration;
    }

    public static long durationOf(ContentData contentData) {
        long duration = 0L;
        if (contentData == null) {
            return 0L;
        }
        // Shared refs take the first child's duration. Search hits take end minus start of the
        // first hinted asset whose ref_type is "program", so start 1000 and end 4600 give 3600.
        // Every other type gives 0.
        if (contentData.dataType == ContentData.Type.SHARED_REF) {
            List<ContentData> assets = contentData.getChildren();
            if (StringUtils.hasElements(assets)) {
                duration = assets.get(0).duration;
            }
        } else if (contentData.dataType == ContentData.Type.SHARED_REF_SEARCH_HIT) {
            List<HintedAssetRef> assets = contentData.getHintedAssets();
            if (StringUtils.hasElements(assets)) {
                for (HintedAssetRef hintedAssetRef : assets) {
                    // ref_type is dereferenced directly, so every hinted asset reached before a
                    // program match must have a non-null ref_type.
                    if (hintedAssetRef.ref_type.equals("program")) {
                        duration = hintedAssetRef.end_time - hintedAssetRef.start_time;
                        break;
                    }
                }
            }
        }
        return duration;
    }

    public static TextAppearance getTextAppearance(Context context, TypedArray attributes, int index) {
        // Returns null both when the attribute is absent and when it holds a value that is not a
        // resource reference (id 0).
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                return new TextAppearance(context, resourceId);
            }
        }
        return null;
    }

    public static ContentData.ContentType contentTypeOf(List<String> category) {
        // Only an element exactly equal to "movies" makes a movie; a null or other category list
        // is treated as an episode.
        return category != null && category.contains("movies")
                ? ContentData.ContentType.MOVIE
                : ContentData.ContentType.EPISODE;
    }

    public static float getParentAbsoluteElevation(View view) {
        ViewParent parent = view.getParent();
        float elevation = 0.0F;
        // Sums ViewCompat elevations of every ancestor that is a View and stops at the first
        // parent that is not, such as the view root; the view's own elevation is not included.
        for (; parent instanceof View; parent = parent.getParent()) {
            elevation += ViewCompat.getElevation((View) parent);
        }
        return elevation;
    }

    public static String contentTypeHeader(HttpResponse httpResponse) {
        // Returns the raw value of the first content-type header, or null when the header or its
        // value is missing.
        Header contentTypeHeader = httpResponse.getFirstHeader("content-type");
        if (contentTypeHeader != null) {
            String type = contentTypeHeader.getValue();
            if (type != null) {
                return type;
            }
        }

        return null;
    }

    public static <TResult> Task<TResult> callTask(Executor executor, Callable<TResult> callable) {
        // Null arguments fail here with NullPointerException before Tasks.call, which runs the
        // callable on the executor and completes the task with its result or thrown exception.
        Preconditions.checkNotNull(executor, "Executor must not be null");
        Preconditions.checkNotNull(callable, "Callback must not be null");
        return Tasks.call(executor, callable);
    }

    /**
     * Creates the loader that matches the content and loads it.
     */
    public static Single<ContentItem> loadPlayer(ContentData contentData, TextState textState) {
        // Branches on enum ordinals, so reordering ContentData.Type or ContentType changes the
        // loader chosen. Type ordinal 2 first loads the program by id and recurses with it, and
        // ordinals 5 and 7 go through DalnoVikLoader. Everything else picks a loader by
        // content type ordinal, and a content type outside 0 to 4 returns null, not an error
        // Single.
        Single noLoader = null;
        // The text is handed only to DalnoVikLoader. textState may be null on the other paths, but
        // the ordinal 2 path writes textState.enabled, so there it must be non-null.
        String source = textState != null ? textState.text : null;
        int typeOrdinal = contentData.dataType.ordinal();
        if (typeOrdinal != 2) {
            if (typeOrdinal != 5 && typeOrdinal != 7) {
                int contentTypeOrdinal = contentData.contentType.ordinal();
                ContentItem loader;
                if (contentTypeOrdinal == 0 || contentTypeOrdinal == 2) {
                    MovieLoader.MovieLoaderBuilder movieBuilder = new MovieLoader.MovieLoaderBuilder(contentData);
                    movieBuilder.applyConfiguration(textState);
                    loader = new MovieLoader(movieBuilder);
                } else if (contentTypeOrdinal == 1 || contentTypeOrdinal == 3 || contentTypeOrdinal == 4) {
                    MovieDetailLoader.MovieDetailBuilder detailBuilder = new MovieDetailLoader.MovieDetailBuilder(contentData);
                    detailBuilder.applyConfiguration(textState);
                    loader = new MovieDetailLoader(detailBuilder);
                } else {
                    loader = null;
                }
                // load() runs on the IO scheduler and the loader itself is emitted only after it
                // completes, so a load failure surfaces as the Single's error.
                return loader != null
                        ? loader.load().subscribeOn(Schedulers.io()).andThen(ScalarSynchronousSingle.create(loader))
                        : noLoader;
            }
            DalnoVikLoader recordingLoader = new DalnoVikLoader(contentData, source);
            // Single.defer postpones reading resumeEpisode until the load has completed; building
            // the Single eagerly would read the field before loading filled it.
            return recordingLoader.load().subscribeOn(Schedulers.io()).andThen(Single.defer(() -> {
                // With a resume episode, a MovieLoader is built for that episode and emitted as
                // is; its own load() is not called here.
                ContentData resumeEpisode = recordingLoader.resumeEpisode;
                if (resumeEpisode != null) {
                    ContentRequestBuilder<MovieLoader.MovieLoaderBuilder> builder = new MovieLoader.MovieLoaderBuilder(resumeEpisode);
                    builder.applyConfiguration(textState);
                    MovieLoader.MovieLoaderBuilder movieBuilder = (MovieLoader.MovieLoaderBuilder) builder;
                    MovieLoader movieLoader = new MovieLoader(movieBuilder);
                    return ScalarSynchronousSingle.create(movieLoader);
                }
                return ScalarSynchronousSingle.create(recordingLoader);
            }));
        }
        textState.enabled = true;
        // The program is fetched by id and the method recurses with the result of
        // programToContentData. That always sets the PROGRAM type, so the recursion ends only if
        // PROGRAM's ordinal differs from 2.
        return AppManager.models.getPlaybackManager().getProgramById(contentData.contentId).subscribeOn(Schedulers.io()).flatMap(program -> {
            return loadPlayer(programToContentData(program), textState);
        });
    }

    public static <TResult> TResult awaitTask(Task<TResult> task) throws InterruptedException, ExecutionException {
        // checkNotMainThread throws IllegalStateException on the main thread. An already complete
        // task is resolved directly, so only unfinished tasks block in Tasks.await.
        Preconditions.checkNotMainThread();
        Preconditions.checkNotNull(task, "Task must not be null");
        if (task.isComplete()) {
            return getTaskResult(task);
        }
        return Tasks.await(task);
    }

    public static void updateDetailsItem(String contentRating, UiFragmentInterface navigator,
            PinResultListener pinResultListener) {
        // The overlay receives the rating to check and the listener that gets the PIN result.
        PinEnforcementOverlayFragment overlayFragment = new PinEnforcementOverlayFragment();
        overlayFragment.contentRating = contentRating;
        overlayFragment.overlayCallback = pinResultListener;
        // If the current UI fragment is already a PIN overlay it is replaced rather than stacked,
        // so repeated checks never pile up overlays. navigator must be a UiFlowNavigator or the
        // cast throws ClassCastException.
        if (((UiFlowNavigator) navigator).uiFragment instanceof PinEnforcementOverlayFragment) {
            ((UiFlowNavigator) navigator).replaceUIFragment(overlayFragment);
        } else {
            ((UiFlowNavigator) navigator).pushUIFragment(overlayFragment, true);
        }
    }

    public static InlineInfoController newRowBinder(UiFragmentInterface fragment, ContentSource contentSource,
            ContentRow contentRow) {
        // The same ContentRow fills both of the controller's last two parameters, and the
        // presenter also receives the row.
        return new InlineInfoController(new DelegatingRowPresenter(fragment, contentSource, contentRow), contentRow,
                contentRow);
    }

    public static <TResult> TResult awaitTaskWithTimeout(Task<TResult> task, long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Same rules as awaitTask, plus a TimeoutException when the task is still unfinished after
        // the timeout; a complete task returns without waiting.
        Preconditions.checkNotMainThread();
        Preconditions.checkNotNull(task, "Task must not be null");
        Preconditions.checkNotNull(unit, "TimeUnit must not be null");

        if (task.isComplete()) {
            return getTaskResult(task);
        }

        return Tasks.await(task, timeout, unit);
    }

    public static ContentListRow createYouMightLikeRow(List<? extends ContentData> list,
            PresenterSelector presenterSelector) {
        // The items go into the adapter starting at index 0, under a header with id 0 titled from
        // the localized dictionary.
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenterSelector);
        adapter.addAll(0, list);
        String title = Dictionary.getInstance().getString(app.tv.R.string.you_might_like_title);
        HeaderItem headerItem = new HeaderItem(0L, title);
        return new ContentListRow(headerItem, adapter);
    }

    public static app.tv.presenters.CardViewPool createRecommendationRow(List<? extends ContentData> list,
            androidx.leanback.widget.Presenter presenter) {
        // Same construction as createYouMightLikeRow, but wrapped in a CardViewPool and driven by
        // a single presenter instead of a selector.
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenter);
        adapter.addAll(0, list);
        String title = Dictionary.getInstance().getString(app.tv.R.string.you_might_like_title);
        HeaderItem headerItem = new HeaderItem(0L, title);
        return new app.tv.presenters.CardViewPool(headerItem, adapter);
    }

    public static String formatMinutes(long m) {
        // Values of zero or less give null rather than a label, so callers can hide the field.
        if (m <= 0L) {
            return null;
        }

        // The value is divided by 60 and raised to at least 1: 30 gives 1, 90 gives 1, 3600 gives
        // 60. Only exactly 1 uses the singular minute string.
        final long totalMinutes = Math.max(1L, m / 60L);

        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(totalMinutes);
        stringBuilder.append(' ');
        if (totalMinutes > 1L) {
            stringBuilder.append(Dictionary.getInstance().getString(R.string.minutes_title));
        } else {
            stringBuilder.append(Dictionary.getInstance().getString(R.string.minute_title));
        }

        return stringBuilder.toString();
    }

    public static String getParentalRating(ContentData contentData) {
        // Uses the same template token as isParentallyRestricted, so both see the same rating
        // string.
        return TemplateRenderer.render(contentData, "{parental_guidance_rating}");
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        // Euclidean distance between the two points; distance(0, 0, 3, 4) is 5.
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    public static void notifySessionStatus(PlaybackListener callback, PlayerController.Result status) {
        // Success only logs. A failure with an error logs and forwards it through
        // notifySessionError, while a failure whose error is null neither logs nor notifies the
        // callback.
        if (status.isSuccess()) {
            RemoteLogHub.getInstance().log("StreamSessionManager", EventConstants.LogLevel.VERBOSE,
                    "Successfully acquired all sessions, notifying callback", new Object[0]);
        } else {
            PlayerController.Result.Error error = status.getError();
            if (error != null) {
                Object[] args = {error.getCode(), error.getMessage()};
                RemoteLogHub.getInstance().log("StreamSessionManager", EventConstants.LogLevel.ERROR,
                        "Error acquiring all sessions: error code {}, {}", args);
                notifySessionError(callback, error);
            }
        }
    }

    public static String formatYear(long start, long end) {
        // Times are seconds since the epoch. A start of 0 falls back to the end time, and both
        // being 0 gives ""; start 0 and end 86400 give "1970".
        Long startTime = start;
        if (start == 0L) {
            if (end == 0L) {
                return "";
            }
            startTime = end;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.US);
        // Formatting in GMT with the US locale keeps the year independent of the device zone and
        // locale.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(new Date(startTime.longValue() * 1000L));
    }

    public static void updatePlayButton(ImageView view, ContentData contentData) {
        // Acts only when the view exists, a launcher is registered and the content is not a shared
        // ref search hit; otherwise the view is left as it was.
        if (view != null && playbackLauncher != null && contentData.dataType != ContentData.Type.SHARED_REF_SEARCH_HIT) {
            if (!contentData.isPlayable()) {
                // Visibility 8 is View.GONE and 0 is View.VISIBLE, so unplayable content removes
                // the button from layout.
                view.setVisibility(8);
            } else {
                if (playbackLauncher != null) {
                    view.setImageResource(R.drawable.details_btn_play);
                    view.setVisibility(0);
                }
                view.setVisibility(0);
            }
        }
    }

    public static TypedValue resolveAttribute(Context context, int attributeResId) {
        TypedValue typedValue = new TypedValue();
        // Passing true resolves references, so an attribute that points at another resource yields
        // the final value; a theme without the attribute gives null.
        if (context.getTheme().resolveAttribute(attributeResId, typedValue, true)) {
            return typedValue;
        }
        return null;
    }

    public static <TResult> TResult getTaskResult(Task<TResult> task) throws ExecutionException {
        // Meant for completed tasks, as awaitTask and awaitTaskWithTimeout guarantee. Cancellation
        // becomes CancellationException and any other failure is wrapped in ExecutionException.
        if (task.isSuccessful()) {
            return task.getResult();
        }
        if (task.isCanceled()) {
            throw new CancellationException("Task is already canceled");
        }
        throw new ExecutionException(task.getException());
    }

    public static <T> T checkNotNull(T value, String message) {
        // Returns the value unchanged so the check can be inlined in an assignment.
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static int countFrameIntervals(long startNanos, long endNanos, float frameIntervalMs) {
        // Elapsed time is truncated to whole milliseconds and the interval rounded, then only
        // whole intervals are counted. 50 ms with 16.67 ms gives 50 / 17 = 2, and an elapsed time
        // equal to the interval gives 0. The interval must round to at least 1 or the division
        // throws.
        long elapsedMs = TimeUnit.MILLISECONDS.convert(endNanos - startNanos, TimeUnit.NANOSECONDS);
        long intervalMs = Math.round(frameIntervalMs);
        return elapsedMs > intervalMs ? (int) (elapsedMs / intervalMs) : 0;
    }

    public static Calendar utcCalendarCopy(Calendar source) {
        // Copies the instant, not the field values, so the same moment is expressed in UTC; a null
        // source yields a fully cleared UTC calendar.
        Calendar utcCalendar = Calendar.getInstance(utcTimeZone());
        if (source == null) {
            utcCalendar.clear();
        } else {
            utcCalendar.setTimeInMillis(source.getTimeInMillis());
        }

        return utcCalendar;
    }

    public static ContentData channelToContentData(ChannelItem channelItem) {
        ContentData contentData = new ContentData();

        contentData.dataType = ContentData.Type.CHANNEL;
        contentData.refType = "channel";

        contentData.contentId = channelItem.id;
        // The channel's description is used as its thumbnail id.
        contentData.thumbnailId = channelItem.description;
        contentData.title = channelItem.title;
        contentData.channelInfo = channelItem;
        contentData.skuIds = channelItem.skuIds;

        ChannelData channelData = channelItem.channelData;

        // Without ChannelData the result keeps only the id, title, channel and SKU fields; images,
        // thumbnail format and audio language stay unset.
        if (channelData == null) {
            return contentData;
        }
        contentData.images = channelData.images;
        // The thumbnail format defaults to "" and takes the first listed format when there is one.
        contentData.thumbnailFormat = "";
        if (StringUtils.hasElements(channelData.thumbnail_formats)) {
            contentData.thumbnailFormat = channelItem.channelData.thumbnail_formats.get(0);
        }
        contentData.audioLang = channelItem.channelData.audio_lang;
        return contentData;
    }

    /**
     * Builds a content-data object out of a single tile.
     */
    public static ContentData tileToContentData(Tile tile) {
        // The tile ref type maps case-insensitively to a data type; anything not listed becomes
        // UNKNOWN.
        String contentRefType = tile.ref_type;

        ContentData.Type contentType;
        if ("series".equalsIgnoreCase(contentRefType)) {
            contentType = ContentData.Type.SERIES;
        } else if ("channel".equalsIgnoreCase(contentRefType)) {
            contentType = ContentData.Type.CHANNEL;
        } else if ("network".equalsIgnoreCase(contentRefType)) {
            contentType = ContentData.Type.NETWORK;
        } else if ("program".equalsIgnoreCase(contentRefType)) {
            contentType = ContentData.Type.PROGRAM;
        } else if ("offer".equalsIgnoreCase(contentRefType)) {
            contentType = ContentData.Type.OFFER;
        } else if ("vod".equalsIgnoreCase(contentRefType)) {
            contentType = ContentData.Type.VOD;
        } else if ("external".equalsIgnoreCase(contentRefType)) {
            contentType = ContentData.Type.EXTERNAL;
        } else if ("shared_ref".equalsIgnoreCase(contentRefType)) {
            contentType = ContentData.Type.SHARED_REF;
        } else {
            contentType = ContentData.Type.UNKNOWN;
        }

        ContentData contentData = new ContentData();

        contentData.contentId = tile.ref_id;
        contentData.title = tile.name;
        contentData.dataType = contentType;
        // contentTypeFor gives movies priority whatever the ref type, then derives VOD content
        // types from em_format.
        contentData.contentType = contentTypeFor(tile.ref_type, tile.em_format, tile.category);
        contentData.tile = tile;
        // External tiles take their title from the "name" extended property when present. Those
        // whose "type" property matches the SERVICE external type become SERVICE data with a
        // TileSummary.
        if (ContentData.Type.EXTERNAL == contentType) {
            if (ContentData.Type.EXTERNAL == contentData.dataType) {
                String name = tile.getExtendedProperty("name");
                if (name != null) {
                    contentData.title = name;
                }
            }

            String externalType = tile.getExtendedProperty("type");
            if (Tile.ExternalType.SERVICE.getName().equalsIgnoreCase(externalType)) {
                contentData.serviceData = new TileSummary(tile);
                contentData.dataType = ContentData.Type.SERVICE;
            }
        }

        contentData.skuIds = tile.sku_ids;
        contentData.thumbnailId = tile.thumbnail_id;
        contentData.images = tile.images;
        contentData.refType = tile.ref_type;
        contentData.network = tile.network;

        // Network tiles describe the network itself, so the tile's own name replaces tile.network.
        if ("network".equalsIgnoreCase(contentData.refType)) {
            contentData.network = tile.name;
        }

        contentData.providerNetworks = tile.provider_networks;
        contentData.category = tile.category;
        contentData.emFormat = tile.em_format;
        contentData.seriesId = tile.series_id;
        contentData.seriesName = tile.series_name;
        // A series tile is its own series, so its ref id and name override series_id and
        // series_name.
        if ("series".equalsIgnoreCase(tile.ref_type)) {
            contentData.seriesId = tile.ref_id;
            contentData.seriesName = tile.name;
        }
        contentData.duration = (long) tile.duration;

        if (StringUtils.hasElements(tile.thumbnail_format_list)) {
            contentData.thumbnailFormat = tile.thumbnail_format_list.get(0);
        }

        if (StringUtils.isNotEmpty((CharSequence) tile.start_of_availability)) {
            // start_of_availability must be numeric when present; parseLong throws
            // NumberFormatException otherwise and nothing catches it.
            contentData.startOfAvailability = Long.parseLong(tile.start_of_availability);
        }

        if (StringUtils.hasItems((Collection) tile.assets)) {
            // Children keep the order of tile.assets. Assets with neither program nor VOD add a
            // null entry, so the list size always equals the asset count.
            contentData.children = new ArrayList<>(tile.assets.size());

            for (SharedRefMemberAsset memberAsset : tile.assets) {
                ContentData assetContentData;

                SharedRefMemberAsset.Asset asset = memberAsset.asset;
                ProgramData programData = asset.program;
                if (programData != null) {
                    // The tile's metadata is written into the asset's ProgramData in place before
                    // conversion, so that object carries the tile values afterwards.
                    applyTileToProgram(programData, tile);
                    assetContentData = programToContentData(programData);
                } else if (asset.vod != null) {
                    VideoOnDemandData vod = asset.vod;
                    // VOD assets also receive tile metadata in place; the numeric fields are
                    // parsed from strings and throw NumberFormatException on non-numeric text.
                    vod.category = tile.category;
                    vod.genre_list = tile.genre_list;
                    vod.year = tile.year;
                    vod.series_id = tile.series_id;
                    vod.series_name = tile.series_name;
                    if (StringUtils.isNotEmpty((CharSequence) tile.original_air_date)) {
                        vod.original_air_date = Long.valueOf(tile.original_air_date);
                    }
                    if (StringUtils.isNotEmpty((CharSequence) tile.season_number)) {
                        vod.season_number = Integer.valueOf(tile.season_number);
                    }
                    if (StringUtils.isNotEmpty((CharSequence) tile.episode_number)) {
                        vod.episode_number = Integer.valueOf(tile.episode_number);
                    }
                    assetContentData = vodToContentData(vod);
                    // Network fields are set on the converted child afterwards, because the tile
                    // values override what the VOD carried.
                    assetContentData.network = tile.network;
                    assetContentData.providerNetworks = tile.provider_networks;
                } else {
                    assetContentData = null;
                }

                contentData.children.add(assetContentData);
            }
        } else if ("program".equalsIgnoreCase(tile.ref_type)) {
            ProgramData programData = new ProgramData();
            applyTileToProgram(programData, tile);
            contentData.program = programData;
        }

        contentData.audioLang = tile.audio_lang;
        contentData.metadataRootId = tile.metadata_root_id;
        return contentData;
    }

    public static Drawable getDrawable(Context context, TypedArray attributes, int index) {
        // An attribute referencing a resource is loaded through AppCompatResources, which also
        // inflates vector drawables on older platforms; otherwise the TypedArray's own drawable is
        // returned, which may be null.
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return attributes.getDrawable(index);
    }

    public static Single<ContentData> loadCurrentProgram(ContentData contentData) {
        // A channel is replaced by the program airing on it now, fetched on the IO scheduler. Any
        // other content is emitted unchanged and immediately.
        if (contentData.dataType == ContentData.Type.CHANNEL) {
            return AppManager.models.getPlaybackManager().getProgramAt(contentData.contentId, DateTimeUtil.currentTimeSeconds())
                    .subscribeOn(Schedulers.io())
                    .map((Func1<ProgramData, ContentData>) ContentUtils::programToContentData);
        }
        return ScalarSynchronousSingle.create(contentData);
    }

    public static String formatChannelNumberTemplate(SupportedMediaType mediaType) {
        // Always asks for the thumbnail template with the list flag false, unlike
        // getThumbnailTemplate, which reads use_thumbnail_list from client config.
        return Preferences.getInstance().getThumbnailTemplate(false, mediaType);
    }

    public static long getCatchupWindowSeconds() {
        int pastDataDays;
        // A missing catchup_config or past_data_days throws JSONException and the EPG cache
        // duration is used instead.
        try {
            pastDataDays = AppServices.getClientConfig().getJSONObject("catchup_config").getInt("past_data_days");
        } catch (JSONException e) {
            return getServerTimeOffset();
        }
        // Days become seconds at 86400 per day, so 7 gives 604800. The product is computed in int,
        // so the day count must stay at or below 24855.
        return pastDataDays * 86400;
    }

    public static String camelToSnake(String camelCase) {
        // Each uppercase letter gets an underscore before it and is lowercased: "fooBar" gives
        // "foo_bar", and a leading capital gives a leading underscore, "Foo" to "_foo".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < camelCase.length(); i++) {
            char ch = camelCase.charAt(i);
            if (Character.isUpperCase(ch)) {
                builder.append("_");
            }
            builder.append(Character.toLowerCase(ch));
        }
        return builder.toString();
    }

    public static String getExtendedMetaValue(String metaName, List<ExtendedMetaData> metaValues) {
        if (metaValues != null) {
            for (ExtendedMetaData meta : metaValues) {
                // Entries with the right name but no values are skipped, so a later entry with the
                // same name and values can still match.
                if (meta.fieldName.equals(metaName) && StringUtils.hasElements(meta.fieldValue)) {
                    return meta.fieldValue.get(0);
                }
            }
        }
        return null;
    }

    public static android.view.ViewGroupOverlay getContentViewOverlay(View view) {
        // getContentView returns null when the view is not under the android.R.id.content group,
        // and this line then throws NullPointerException.
        ViewGroup contentView = getContentView(view);
        return contentView.getOverlay();
    }

    public static ContentData createHeader(String name, String id) {
        // A HeaderContentData instance, so the HEADER type and the header subclass travel
        // together; thumbnail and ref fields are empty strings rather than null.
        ContentData contentData = new HeaderContentData();
        contentData.title = name;
        contentData.contentId = id;
        contentData.thumbnailId = "";
        contentData.thumbnailFormat = "";
        contentData.refType = "";
        contentData.dataType = ContentData.Type.HEADER;
        return contentData;
    }

    public static ContentData recordingToContentData(Recording recording) {
        ContentData moduleContentData = new ContentData();

        // Recordings become INDIVIDUAL_RECORDING with ref type "recording"; the content type is
        // derived from the category, so "movies" makes a movie.
        moduleContentData.dataType = ContentData.Type.INDIVIDUAL_RECORDING;
        moduleContentData.refType = "recording";

        moduleContentData.contentId = recording.id;
        moduleContentData.title = recording.name;
        moduleContentData.skuIds = recording.sku_id;
        moduleContentData.seriesId = recording.series_id;
        moduleContentData.seriesName = recording.series_name;
        moduleContentData.category = recording.category;
        moduleContentData.contentType = contentTypeOf(moduleContentData.category);
        moduleContentData.recording = recording;

        moduleContentData.thumbnailId = recording.thumbnail_id;
        // The thumbnail format is set only when the recording lists formats; otherwise it stays at
        // ContentData's default.
        if (StringUtils.hasElements(recording.thumbnail_formats)) {
            moduleContentData.thumbnailFormat = recording.thumbnail_formats.get(0);
        }

        return moduleContentData;
    }

    public static void playTogether(AnimatorSet animatorSet, List<Animator> animators) {
        // The set must run as long as its longest child including start delay: 300 ms with 100 ms
        // delay and 350 ms with none give 400 ms.
        int size = animators.size();
        long totalDuration = 0L;
        for (int i = 0; i < size; i++) {
            Animator animator = animators.get(i);
            long startDelay = animator.getStartDelay();
            totalDuration = Math.max(totalDuration, animator.getDuration() + startDelay);
        }
        // Placeholder animator that keeps the set running for the longest child
        Animator placeholder = ValueAnimator.ofInt(0, 0);
        placeholder.setDuration(totalDuration);
        // Inserts into the caller's list, so the list must be mutable and afterwards contains the
        // extra animator at index 0.
        animators.add(0, placeholder);
        animatorSet.playTogether(animators);
    }

    public static CornerTreatment createCornerTreatment(int cornerFamily) {
        // Corner family 1 gives a cut corner; 0 and every other value give rounded corners.
        if (cornerFamily != 0) {
            if (cornerFamily != 1) {
                return new RoundedCornerTreatment();
            }
            return new CutCornerTreatment();
        }
        return new RoundedCornerTreatment();
    }

    public static ExecutorService buildSingleThreadExecutor(String name) {
        // Delegates to Crashlytics' ExecutorUtils, passing the name through.
        return com.google.firebase.crashlytics.internal.common.ExecutorUtils.buildSingleThreadExecutorService(name);
    }

    /**
     * Fills the thumbnail template for the given media type and returns the thumbnail url together
     * with the live channel template for recordings.
     */
    public static Pair<String, String> getThumbnailUrls(MediaConstants.MEDIA_TYPE mediaType, ContentData contentData,
            ContentData recordingContent) {
        // Ordinal 0 is handled as live, 1 as VOD and 2 as recording, matching the
        // SupportedMediaType each branch uses. Any other ordinal returns two nulls and leaves both
        // static fields untouched.
        int ordinal = mediaType.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    return new Pair<>(null, null);
                }
                visualSeekMediaType = MobiVisualSeekProvider.VS_MEDIA_TYPE.RECORDING;
                ChannelItem channel;
                String mediaId;
                // The recording's media id comes from the content's channel when it has one, else
                // from the recording's backend channel id, so recordingContent must be non-null on
                // this path.
                if (contentData != null && (channel = contentData.channelInfo) != null) {
                    mediaId = channel.mediaId;
                } else {
                    mediaId = recordingContent.recording.backend_channel_id;
                }
                // The live template is stored and filled by buildLiveThumbnailUrl, which writes
                // the filled string back into the field. liveTemplate captures that filled string,
                // and the URL the call returns is not used.
                thumbnailTemplate = formatChannelNumberTemplate(SupportedMediaType.LIVE);
                buildLiveThumbnailUrl(mediaId);
                String liveTemplate = thumbnailTemplate;
                // The field is then switched to the recording template, which the next statement
                // fills.
                thumbnailTemplate = formatChannelNumberTemplate(SupportedMediaType.RECORDING);
                Recording recording = recordingContent.recording;
                Collection<String> skuIds = recording.sku_id;
                // The SKU id fills {SKUID}, so a recording without SKU ids cannot produce a
                // thumbnail and fails with IllegalArgumentException.
                if (skuIds == null || skuIds.isEmpty()) {
                    throw new IllegalArgumentException("Recording has no sku ids! Are you using recording details dto?");
                }
                String skuId = recording.sku_id.get(0);
                // backend_channel_id takes precedence over channel_id for {MID}. media_id, rec_uid
                // and netpvr_shard_id must be non-null, since String.replace throws
                // NullPointerException on a null replacement.
                thumbnailTemplate = thumbnailTemplate.replace("{MID}",
                        StringUtils.isNotEmpty((CharSequence) recording.backend_channel_id) ? recording.backend_channel_id
                                : recording.channel_id).replace("{SKUID}", skuId)
                        .replace("{STARTTIME}", String.valueOf(recording.recording_start_time))
                        .replace("{ENDTIME}", String.valueOf(recording.recording_end_time))
                        .replace("{RECID}", recording.media_id).replace("{UID}", recording.rec_uid)
                        .replace("{QUALITY}", "150_T").replace("{SHARDID}", recording.netpvr_shard_id);
                // The returned URL applies the same substitutions to the template chosen by
                // use_thumbnail_list, while the field keeps the version built from the
                // list-flag-false template.
                String thumbnailUrl = getThumbnailTemplate(SupportedMediaType.RECORDING)
                        .replace("{MID}",
                                StringUtils.isNotEmpty((CharSequence) recording.backend_channel_id)
                                        ? recording.backend_channel_id
                                        : recording.channel_id).replace("{SKUID}", skuId)
                        .replace("{STARTTIME}", String.valueOf(recording.recording_start_time))
                        .replace("{ENDTIME}", String.valueOf(recording.recording_end_time))
                        .replace("{RECID}", recording.media_id).replace("{UID}", recording.rec_uid)
                        .replace("{QUALITY}", "150_T").replace("{SHARDID}", recording.netpvr_shard_id);
                return new Pair<>(thumbnailUrl, liveTemplate);
            }
            visualSeekMediaType = MobiVisualSeekProvider.VS_MEDIA_TYPE.VOD;
            // contentData.vod must be non-null here; VOD urls fill only {MID} and {QUALITY} and
            // have no live template.
            thumbnailTemplate = (thumbnailTemplate = formatChannelNumberTemplate(SupportedMediaType.VOD))
                    .replace("{MID}", contentData.vod.media_id).replace("{QUALITY}", "150_T");
            String thumbnailUrl = getThumbnailTemplate(SupportedMediaType.VOD).replace("{MID}", contentData.vod.media_id)
                    .replace("{QUALITY}", "150_T");
            return new Pair<>(thumbnailUrl, null);
        }
        visualSeekMediaType = MobiVisualSeekProvider.VS_MEDIA_TYPE.LIVE;
        thumbnailTemplate = formatChannelNumberTemplate(SupportedMediaType.LIVE);
        // Live urls need contentData.channelInfo; the field is set first because
        // buildLiveThumbnailUrl reads it.
        String thumbnailUrl = buildLiveThumbnailUrl(contentData.channelInfo.mediaId);
        return new Pair<>(thumbnailUrl, null);
    }

    public static void notifySessionError(PlaybackListener callback, PlayerController.Result.Error error) {
        String message = "Notifying error " + error.getCode() + ", " + error.getMessage();
        RemoteLogHub.getInstance().log("StreamSessionManager", EventConstants.LogLevel.ERROR, message, new Object[0]);
        // The callback gets the error's code, message and diagnostic code, after the same
        // information is logged remotely.
        callback.reportError(error.getCode(), error.getMessage(), error.getDiagnosticCode());
    }

    public static ColorStateList getColorStateList(Context context, TypedArray attributes, int index) {
        // Same lookup as getDrawable: an AppCompat-loaded list for a resource reference, otherwise
        // the TypedArray's own value.
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return attributes.getColorStateList(index);
    }

    public static String formatDate(long start, long end) {
        // Seconds since the epoch, with the same fallback rules as formatYear; start 86400 gives
        // "1970-01-02".
        Long startTime = start;
        if (start == 0L) {
            if (end == 0L) {
                return "";
            }
            startTime = end;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(new Date(startTime.longValue() * 1000L));
    }

    public static void initFresco(Context context) {
        // Only the small image disk cache is configured: 10485760, 2097152 and 1048576 bytes are
        // 10, 2 and 1 MiB for normal, low and very low disk space.
        DiskCacheConfig.Builder diskCacheBuilder = DiskCacheConfig.newBuilder(context).setMaxCacheSize(10485760L)
                .setMaxCacheSizeOnLowDiskSpace(2097152L).setMaxCacheSizeOnVeryLowDiskSpace(1048576L)
                .setBaseDirectoryName("small_icon_cache");
        OkHttpClient.Builder httpClientBuilder = AppManager.models.getRestConnector().createHttpClientBuilder(context);
        // The shared REST client's HTTP cache is switched off for image traffic, leaving disk
        // caching to Fresco.
        httpClientBuilder.cache(null);
        OkHttpClient httpClient = httpClientBuilder.build();
        ImagePipelineConfig.Builder pipelineBuilder = ImagePipelineConfig.newBuilder(context);
        // Images are fetched through HeaderNetworkFetcher on that client instead of Fresco's
        // default fetcher.
        pipelineBuilder.setNetworkFetcher(new HeaderNetworkFetcher(httpClient));
        pipelineBuilder.setSmallImageDiskCacheConfig(diskCacheBuilder.build());
        // Fresco must be initialized before any Drawee view is used, so this belongs in
        // application start-up.
        Fresco.initialize(context, pipelineBuilder.build(),
                DraweeConfig.newBuilder().setDrawDebugOverlay(false).build());
    }

    public static String escapeBytes(ByteString bytes) {
        StringBuilder builder = new StringBuilder(bytes.size());
        for (int i = 0; i < bytes.size(); i++) {
            byte b = bytes.byteAt(i);
            // Quote (34), apostrophe (39) and backslash (92) get a backslash; bytes 7 to 13 get
            // their C-style letter escapes.
            if (b == 34) {
                builder.append("\\\"");
            } else if (b == 39) {
                builder.append("\\'");
            } else if (b == 92) {
                builder.append("\\\\");
            } else {
                switch (b) {
                    case 7:
                        builder.append("\\a");
                        break;
                    case 8:
                        builder.append("\\b");
                        break;
                    case 9:
                        builder.append("\\t");
                        break;
                    case 10:
                        builder.append("\\n");
                        break;
                    case 11:
                        builder.append("\\v");
                        break;
                    case 12:
                        builder.append("\\f");
                        break;
                    case 13:
                        builder.append("\\r");
                        break;
                    default:
                        // Printable ASCII from 32 to 126 is copied as is.
                        if (b >= 32 && b <= 126) {
                            builder.append((char) b);
                            break;
                        }
                        // Octal escape for non-printable bytes
                        builder.append('\\');
                        // Other bytes become three octal digits; masking after the unsigned shift
                        // handles negative bytes, so 1 gives \001 and -1 gives \377.
                        builder.append((char) ((b >>> 6 & 3) + 48));
                        builder.append((char) ((b >>> 3 & 7) + 48));
                        builder.append((char) ((b & 7) + 48));
                        break;
                }
            }
        }
        return builder.toString();
    }

    public static void setTextOrHide(TextView view, String text) {
        if (view != null) {
            // GONE rather than INVISIBLE collapses the view, so an empty label takes no space; a
            // null view is ignored.
            if (StringUtils.isNotEmpty((CharSequence) text)) {
                view.setText(text);
                view.setVisibility(0);
            } else {
                view.setVisibility(8);
            }
        }
    }

    /**
     * Fills the metadata text views a cell has (title, year, rating, duration, description).
     * Views the cell lacks are null and skipped; a view with empty text is hidden.
     */
    public static void bindMetadataLabels(ContentData data, app.ui.featured.cell.TextCellView cell) {
        // Year and duration come from template tokens rather than fields, so they are formatted
        // the same way as elsewhere in the app.
        setTextOrHide(cell.getTitleView(), data.title);
        setTextOrHide(cell.getYearView(), TemplateRenderer.render(data, "{year}"));
        setTextOrHide(cell.getRatingView(), getParentalRating(data));
        setTextOrHide(cell.getDurationView(), TemplateRenderer.render(data, "{duration}"));
        setTextOrHide(cell.getDescriptionView(), data.description);
    }

    public static Animator createCircularReveal(CircularRevealWidget view, float centerX, float centerY,
            float endRadius) {
        // This animator drives the widget's RevealInfo toward the end radius while the platform
        // reveal below clips the view, so both stay in sync.
        ObjectAnimator revealInfoAnimator = ObjectAnimator.ofObject(view,
                CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
                CircularRevealWidget.CircularRevealEvaluator.CIRCULAR_REVEAL,
                new CircularRevealWidget.RevealInfo[]{new CircularRevealWidget.RevealInfo(centerX, centerY, endRadius)});
        CircularRevealWidget.RevealInfo revealInfo = view.getRevealInfo();
        // The start radius is read from the current RevealInfo, so the caller must have set one or
        // this throws IllegalStateException.
        if (revealInfo == null) {
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        }
        float startRadius = revealInfo.radius;
        // The platform reveal takes integer centre coordinates, so fractional centres are
        // truncated.
        Animator circularRevealAnimator = ViewAnimationUtils.createCircularReveal((View) view, (int) centerX,
                (int) centerY, startRadius, endRadius);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(revealInfoAnimator, circularRevealAnimator);
        return animatorSet;
    }

    public static void setElevation(View view, float elevation) {
        Drawable background = view.getBackground();
        // Only MaterialShapeDrawable backgrounds receive the elevation, which they use for their
        // shadow and overlay; other backgrounds and the view's own elevation are untouched.
        if (background instanceof MaterialShapeDrawable) {
            MaterialShapeDrawable drawable = (MaterialShapeDrawable) background;
            drawable.setElevation(elevation);
        }
    }

    public static int resolveOrThrow(Context context, int attributeResId, String errorMessageComponent) {
        TypedValue typedValue = resolveAttribute(context, attributeResId);
        if (typedValue == null) {
            throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                    errorMessageComponent, context.getResources().getResourceName(attributeResId)));
        }
        // Returns the resolved value's data field; the error message names the component and the
        // attribute's resource name.
        return typedValue.data;
    }

    public static <L extends OnSuccessListener & OnFailureListener & OnCanceledListener> void addTaskListeners(Task<?> task, L listener) {
        // Runnable::run as the executor runs each listener directly on the thread that completes
        // the task, and the same object receives success, failure and cancellation.
        task.addOnSuccessListener(Runnable::run, (OnSuccessListener) listener);
        task.addOnFailureListener(Runnable::run, (OnFailureListener) listener);
        task.addOnCanceledListener(Runnable::run, (OnCanceledListener) listener);
    }

    public static PorterDuffColorFilter updateTintFilter(Drawable drawable, ColorStateList tint,
            PorterDuff.Mode tintMode) {
        if (tint != null && tintMode != null) {
            // Picks the tint for the drawable's current state, falling back to 0 (transparent);
            // missing tint or mode gives null, meaning no filter.
            int color = tint.getColorForState(drawable.getState(), 0);
            return new PorterDuffColorFilter(color, tintMode);
        }
        return null;
    }

    public static void applyButtonMargins(Button button) {
        int padding = (int) button.getResources().getDimension(R.dimen.animated_alert_dialog_padding);
        // The button's layout params are replaced by wrap_content LinearLayout params (-2),
        // discarding any earlier params; only horizontal margins are set.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMargins(padding, 0, padding, 0);
        button.setLayoutParams(params);
    }

    public static float distanceToFurthestCorner(float pointX, float pointY, float left, float top, float right,
            float bottom) {
        float topLeft = distance(pointX, pointY, left, top);
        float topRight = distance(pointX, pointY, right, top);
        float bottomRight = distance(pointX, pointY, right, bottom);
        float bottomLeft = distance(pointX, pointY, left, bottom);
        // Keeps the largest of the four corner distances; point (0, 0) in the rectangle 0, 0, 3, 4
        // gives 5 from the bottom-right corner.
        if (!(topLeft > topRight) || !(topLeft > bottomRight) || !(topLeft > bottomLeft)) {
            if (topRight > bottomRight && topRight > bottomLeft) {
                topLeft = topRight;
            } else if (bottomRight > bottomLeft) {
                topLeft = bottomRight;
            } else {
                topLeft = bottomLeft;
            }
        }
        return topLeft;
    }

    /**
     * Returns the asset that matches the most recently created recent, or the first asset when
     * none of the assets has a recent.
     */
    public static ContentData latestRecent(List<? extends ContentData> assets, List<? extends RecentsEntry> allRecents) {
        if (assets.isEmpty()) {
            return null;
        }

        // Pairs are collected in asset order and then recent order; each recent's item must be
        // non-null here.
        List<RecentsEntry> sortedContent = new ArrayList<>();
        for (ContentData viewedItem : assets) {
            for (RecentsEntry recent : allRecents) {
                if (Intrinsics.areEqual((Object) recent.item.ref_id, (Object) viewedItem.contentId)) {
                    sortedContent.add(recent);
                }
            }
        }

        Iterator<RecentsEntry> iterator = sortedContent.iterator();
        RecentsEntry mostRecent;
        if (!iterator.hasNext()) {
            mostRecent = null;
        } else {
            mostRecent = iterator.next();
            if (iterator.hasNext()) {
                // Strictly less than keeps the earliest among equal creation times, the same rule
                // pickFeaturedContent uses for recordings.
                Comparable latestTime = mostRecent.item.creation_time;
                do {
                    RecentsEntry recent = iterator.next();
                    Comparable creationTime = recent.item.creation_time;
                    if (latestTime.compareTo(creationTime) < 0) {
                        mostRecent = recent;
                        latestTime = creationTime;
                    }
                } while (iterator.hasNext());
            }
        }

        // The newest recent matched one of the assets by id, so this loop returns the first asset
        // with that id.
        if (mostRecent != null) {
            ContentData match = null;
            for (ContentData asset : assets) {
                RecentsListItem item = mostRecent.item;
                if (Intrinsics.areEqual((Object) asset.contentId, item != null ? (Object) item.ref_id : (Object) null)) {
                    match = asset;
                    break;
                }
            }
            return match;
        }
        return assets.get(0);
    }

    public static PorterDuff.Mode mapBlendMode(int value, PorterDuff.Mode defMode) {
        // Listed values map to their Porter-Duff modes; any other value returns defMode unchanged.
        switch (value) {
            case 3:
                defMode = PorterDuff.Mode.SRC_OVER;
                break;
            case 5:
                defMode = PorterDuff.Mode.SRC_IN;
                break;
            case 9:
                defMode = PorterDuff.Mode.SRC_ATOP;
                break;
            case 14:
                defMode = PorterDuff.Mode.MULTIPLY;
                break;
            case 15:
                defMode = PorterDuff.Mode.SCREEN;
                break;
            case 16:
                defMode = PorterDuff.Mode.ADD;
                break;
        }
        return defMode;
    }

    /**
     * Loads the shared ref first when one is given, falling back to the plain reference on error.
     */
    public static Single<ContentData> loadContentPreferringSharedRef(String refId, String refType, String sharedRefId,
            ContentData contentData) {
        // With no shared ref id, or a refType already "shared_ref", the plain reference is loaded
        // directly. loadContent for the fallback is called right away, so its synchronous lookups
        // run even when the shared ref load succeeds.
        if (StringUtils.isNotEmpty((CharSequence) sharedRefId) && !"shared_ref".equalsIgnoreCase(refType)) {
            return loadContent(sharedRefId, "shared_ref", contentData)
                    .onErrorResumeNext(loadContent(refId, refType, contentData));
        }
        return loadContent(refId, refType, contentData);
    }

    public static float dpToPixels(Context context, int dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so 2 dp at density 2.0 gives 4.0 px.
        return TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
    }

    public static int resolveOrThrowForView(View componentView, int attributeResId) {
        // Errors name the view's class so a missing theme attribute can be traced to the component
        // that needs it.
        return resolveOrThrow(componentView.getContext(), attributeResId, componentView.getClass().getCanonicalName());
    }

    public static int resolveOrDefault(Context context, int attributeResId, int defaultValue) {
        TypedValue typedValue = resolveAttribute(context, attributeResId);
        // Returns the raw data of the resolved value, such as the color for a color attribute, or
        // defaultValue when the theme lacks it.
        if (typedValue != null) {
            return typedValue.data;
        }
        return defaultValue;
    }

    public static String getDiagnosticCode(Throwable throwable, String codePrefix, int errorCode) {
        ErrorCodeBuilder errorCodeBuilder = new ErrorCodeBuilder(codePrefix);
        // errorCode goes into the builder's httpStatus slot. Unlike diagnosticCode, the throwable
        // is passed to withError without a null check.
        errorCodeBuilder.httpStatus = errorCode;
        errorCodeBuilder.withError(throwable);
        return errorCodeBuilder.build();
    }

    public static void logApiError(Throwable e, String tag, String apiName) {
        // A null exception logs only the message line, reading "null" after the API name;
        // otherwise a second entry carries the stack trace.
        String message = "Error calling " + apiName + ": " + (e != null ? e.getMessage() : null);
        RemoteLogHub.getInstance().log(tag, EventConstants.LogLevel.ERROR, message, new Object[0]);
        if (e != null) {
            String stackTrace = StringUtils.stackTraceOf(e);
            RemoteLogHub.getInstance().log(tag, EventConstants.LogLevel.ERROR, stackTrace, new Object[0]);
        }
    }

    /**
     * Loads the content for the given reference, reusing the given content data when it already
     * holds the details.
     */
    public static Single<ContentData> loadContent(String refId, String refType, ContentData contentData) {
        // Both refId and refType must be non-empty; otherwise the Single fails with
        // IllegalArgumentException and no lookup runs.
        if (!StringUtils.isEmpty((CharSequence) refId) && !StringUtils.isEmpty((CharSequence) refType)) {
            List<HintedAssetRef> noHintedAssets = null;
            // Passed data is kept only if its refType matches case-insensitively, so data of
            // another type is never returned for this reference.
            if (contentData != null && !refType.equalsIgnoreCase(contentData.refType)) {
                contentData = null;
            }
            if ("recording".equalsIgnoreCase(refType)) {
                // Recordings are looked up synchronously at call time; the passed data is never
                // reused. A found recording is mapped with its program details, and a missing one
                // fails with RECORDING_NOT_FOUND_ERROR.
                Recording recording = RecordingManager.INSTANCE.getRecording(refId);
                if (recording != null) {
                    RecordingManager recordingManager = RecordingManager.INSTANCE;
                    String programId = recording.program_id;
                    Single programDetails = recordingManager.getProgramDetails(programId)
                            .map(new RecordingDetailsMapper(recording));
                    return programDetails;
                }
                return Single.error(new SimpleException(ErrorType.RECORDING_NOT_FOUND_ERROR,
                        "Failed to find recording with id = " + refId));
            }
            if ("program".equalsIgnoreCase(refType)) {
                // Existing data with a program is reused. Ids starting with "_tba_" are parsed
                // locally without a request, and any other id goes to the playback manager,
                // falling back to the recording manager's program details on error.
                if (contentData != null && contentData.program != null) {
                    return ScalarSynchronousSingle.create(contentData);
                }
                if (refId.startsWith("_tba_")) {
                    ContentData tbaContent = programToContentData(EpgUtils.parseTbaProgram(refId));
                    return ScalarSynchronousSingle.create(tbaContent);
                }
                return AppManager.models.getPlaybackManager().getProgramById(refId)
                        .map((Func1<ProgramData, ContentData>) ContentUtils::programToContentData)
                        .onErrorResumeNext(RecordingManager.INSTANCE.getProgramDetails(refId).map((Func1<ProgramData, ContentData>) ContentUtils::programToContentData));
            }
            if ("vod".equalsIgnoreCase(refType)) {
                // Existing data with a VOD object is reused; otherwise the single id is sent to
                // the on-demand API and its results are converted with vodToContentData.
                if (contentData != null && contentData.vod != null) {
                    return ScalarSynchronousSingle.create(contentData);
                }
                SearchRepository vodRepository = AppManager.models.getSearchRepository();
                Observable vodResults;
                if (StringUtils.isEmpty((CharSequence) refId)) {
                    vodResults = Observable.error(new Throwable("Inventory ID is empty!"));
                } else {
                    ArrayList<String> inventoryIds = new ArrayList<>(1);
                    inventoryIds.add(refId);
                    String cacheTime = MobiRestConnector.CACHE_TIME_DEFAULT;
                    if (StringUtils.isNullOrEmpty((Collection) inventoryIds)) {
                        vodResults = Observable.error(new Throwable("Inventory ids list is empty!"));
                    } else {
                        String joinedIds = StringUtils.join(inventoryIds);
                        vodResults = vodRepository.guideApi.getOnDemand(joinedIds).flatMap(SearchRepository::vodToResult)
                                .map(ContentUtils::vodToContentData).toList().map(SearchResult::new);
                    }
                }
                // An empty result fails with IllegalStateException; otherwise the first converted
                // item is emitted. toList guarantees exactly one emission, which toSingle needs.
                return vodResults.map((Func1<SearchResult, ContentData>) result -> {
                    if (!StringUtils.hasElements(result.contents)) {
                        throw new IllegalStateException("Could not load content for refId = " + refId + "refType"
                                + refType);
                    }
                    return (ContentData) result.contents.get(0);
                }).toSingle();
            }
            if ("shared_ref".equalsIgnoreCase(refType)) {
                // Loaded shared refs with children are reused, but search hits are always
                // refetched because they carry only hinted assets.
                if (contentData != null && StringUtils.hasItems((Collection) contentData.getChildren())
                        && contentData.dataType != ContentData.Type.SHARED_REF_SEARCH_HIT) {
                    return ScalarSynchronousSingle.create(contentData);
                }
                // The hints are read before the request so the response can be narrowed to them.
                List<HintedAssetRef> hintedAssets = contentData != null ? contentData.getHintedAssets() : noHintedAssets;
                return fetchSharedRefDetails(refId).map(response -> {
                    // The details response must contain at least one shared ref, and only the
                    // first is used.
                    if (!StringUtils.hasElements(response.shared_refs)) {
                        throw new IllegalStateException("Could not load content for refId = " + refId + "refType"
                                + refType);
                    }
                    return (SharedRef) response.shared_refs.get(0);
                }).map(ref -> {
                    // Keep only the assets that the search hit pointed at
                    ArrayList<SharedRefMemberAsset> matchingAssets = new ArrayList<>();
                    // Filtering applies only when both the asset list and the hints are non-empty.
                    // A member asset is kept for each hint whose ref_id equals its program or VOD
                    // id, so an asset matching two hints appears twice. With no hints every asset
                    // stays.
                    if (StringUtils.hasItems((Collection) ref.assets) && StringUtils.hasItems((Collection) hintedAssets)) {
                        for (SharedRefMemberAsset memberAsset : ref.assets) {
                            for (HintedAssetRef hintedAsset : hintedAssets) {
                                AssetRef assetRef = hintedAsset;
                                SharedRefMemberAsset.Asset asset = memberAsset.asset;
                                ProgramData program = asset.program;
                                if (program == null || !program.id.equals(assetRef.ref_id)) {
                                    VideoOnDemandData vod = asset.vod;
                                    if (vod == null || !vod.id.equals(assetRef.ref_id)) {
                                        continue;
                                    }
                                }
                                matchingAssets.add(memberAsset);
                            }
                        }
                        ref.assets = matchingAssets;
                    }
                    return sharedRefToContentData(ref);
                }).toSingle();
            }
            if ("channel".equalsIgnoreCase(refType)) {
                // Channels come synchronously from the playback manager; an unknown channel id
                // falls through to the unsupported ref type error.
                ChannelItem channel = AppManager.models.getPlaybackManager().getChannelById(refId);
                if (channel != null) {
                    ContentData channelContent = channelToContentData(channel);
                    return ScalarSynchronousSingle.create(channelContent);
                }
            } else if ("series".equalsIgnoreCase(refType)) {
                return SeriesLoader.load(refId);
            }
            return Single.error(new IllegalArgumentException("Unsupported ref type = " + refType));
        }
        return Single.error(new IllegalArgumentException("Empty refId or refType"));
    }

    public static Calendar startOfDay(Calendar cal) {
        // The input is first expressed in UTC. Calendar fields 1, 2 and 5 are YEAR, MONTH and
        // DAY_OF_MONTH, copied onto the cleared UTC calendar from getUtcNow, so the result is
        // midnight UTC of that UTC date.
        Calendar utcCalendar = utcCalendarCopy(cal);
        Calendar utcInstance = getUtcNow();

        utcInstance.set(utcCalendar.get(1), utcCalendar.get(2), utcCalendar.get(5));

        return utcInstance;
    }

    public static boolean isAccessTokenExpired(AuthenticationInfo info, long issuedAt) {
        if (info != null) {
            LogProvider.Logger log = AuthController.Companion.getLogger().getLog();
            StringBuilder message = new StringBuilder("access token expires in ");
            Long expiresIn = info.authTokenResponse.expiresIn;
            // Logs the seconds left: expiresIn 3600, issuedAt 1000 and now 2000 give 2600.
            // expiresIn is dereferenced here, so it must be non-null whenever info is.
            log.d("AuthenticationInfo",
                    message.append(expiresIn.intValue() + issuedAt - DateTimeUtil.currentTimeSeconds()).append(' ')
                            .append("seconds").toString());
        }
        // Null or invalid info counts as expired; only a valid token that DateTimeUtil reports as
        // not expired gives false.
        if (info != null && info.isValid()) {
            Boolean expired = DateTimeUtil.isExpired(issuedAt, (long) info.authTokenResponse.expiresIn.intValue());
            if (!expired) {
                return false;
            }
        }
        return true;
    }

    public static boolean resolveBoolean(Context context, int attributeResId, boolean defaultValue) {
        TypedValue typedValue = resolveAttribute(context, attributeResId);
        // Type 18 is TypedValue.TYPE_INT_BOOLEAN, with any non-zero data meaning true; any other
        // type keeps defaultValue.
        if (typedValue != null && typedValue.type == 18) {
            defaultValue = typedValue.data != 0;
        }
        return defaultValue;
    }

    /**
     * Appends the recording or upcoming tokens to the label template, renders it and adds the
     * recording icon or the expiration highlight.
     */
    public static void bindRecordingLabel(TextView view, ContentData contentData, StringBuilder template,
            boolean showEndTime) {
        Recording recording;
        // The recording comes from the content itself for recorded individual recordings, from the
        // first recording of the shared ref for recordable shared refs, or by content id for
        // content that is not recordable.
        if (contentData.dataType.equals(ContentData.Type.INDIVIDUAL_RECORDING)
                && RecordingUtils.INSTANCE.isContentRecorded(contentData)) {
            recording = contentData.recording;
        } else if (contentData.refType.equals("shared_ref")) {
            if (contentData.isRecordable()) {
                recording = RecordingUtils.INSTANCE.getFirstRecordingForSharedRef(contentData.getSharedRefId());
            } else {
                recording = null;
            }
        } else if (!contentData.isRecordable()) {
            recording = RecordingUtils.INSTANCE.getRecording(contentData.contentId);
        } else {
            recording = null;
        }
        boolean isSharedRef = contentData.refType.equals("shared_ref");
        boolean hasAvailableAsset;
        List<ProgramData> upcomingPrograms;
        // For shared refs, an asset available now suppresses the scheduling and upcoming tokens;
        // the sorted shared programs decide whether an upcoming token applies.
        if (isSharedRef) {
            hasAvailableAsset = false;
            for (ContentData asset : contentData.getChildren()) {
                if (asset.isAvailableNow()) {
                    hasAvailableAsset = true;
                    break;
                }
            }
            upcomingPrograms = RecordingUtils.INSTANCE.getSharedProgramsSorted(contentData);
        } else {
            upcomingPrograms = null;
            hasAvailableAsset = false;
        }
        boolean isScheduled;
        if (!hasAvailableAsset) {
            // A future scheduled start picks a scheduled token. Otherwise no token is added when
            // there are no upcoming programs and the content itself is not upcoming, or when a
            // recording exists; everything else gets an upcoming token.
            isScheduled = RecordingUtils.INSTANCE.getNextScheduledRecordingStartTime(contentData) > DateTimeUtil.currentTimeSeconds();
            String token;
            if (isScheduled) {
                if (showEndTime) {
                    token = "recording_scheduled_date_start_end_time";
                } else {
                    token = "recording_scheduled_date_time";
                }
            } else if (!StringUtils.hasElements(upcomingPrograms) && !contentData.isUpcoming() || recording != null) {
                token = "";
            } else if (showEndTime) {
                token = "upcoming_start_end_time";
            } else {
                token = "upcoming_time";
            }
            if (StringUtils.isNotEmpty((CharSequence) token)) {
                // Appends " • {token}" to the caller's StringBuilder, so the caller's template is
                // changed in place.
                template.append(' ');
                template.append("\u2022");
                template.append(" {");
                template.append(token);
                template.append('}');
            }
        } else {
            isScheduled = false;
        }
        // The language label is prefixed to the rendered template.
        String text = String.format("%s%s", AppUtils.getLanguageLabel(contentData),
                TemplateRenderer.render(contentData, template.toString()));
        if (isScheduled) {
            String textWithIcon = text + " <icon/>";
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
            RecordingUtils recordingUtils = RecordingUtils.INSTANCE;
            boolean isSeries;
            // For shared refs, the series icon is used when any scheduled upcoming recording has
            // its series scheduled on its channel. Only when the shared ref has no recordings at
            // all are its programs checked the same way.
            if (Intrinsics.areEqual((Object) contentData.refType, (Object) "shared_ref")) {
                ArrayList<Recording> scheduledRecordings = new ArrayList<>();
                String sharedId = contentData.getSharedRefId();
                List<Recording> sharedRecordings = recordingUtils.getRecordingsForSharedRef(sharedId);
                for (Recording sharedRecording : sharedRecordings) {
                    if (Intrinsics.areEqual((Object) sharedRecording.recording_status, (Object) "scheduled")
                            && RecordingUtils.INSTANCE.isUpcoming(sharedRecording)) {
                        scheduledRecordings.add(sharedRecording);
                    }
                }
                boolean seriesScheduled = false;
                for (Recording scheduledRecording : scheduledRecordings) {
                    if (RecordingUtils.INSTANCE.isSeriesScheduledOnChannel(scheduledRecording.series_id,
                            scheduledRecording.channel_id)) {
                        seriesScheduled = true;
                        break;
                    }
                }
                List<ProgramData> programs;
                if (seriesScheduled || !StringUtils.isNullOrEmpty((Collection) sharedRecordings)
                        || !StringUtils.hasElements(programs = recordingUtils.getSharedProgramsSorted(contentData))) {
                    isSeries = seriesScheduled;
                } else {
                    isSeries = false;
                    for (ProgramData program : programs) {
                        if (RecordingUtils.INSTANCE.isSeriesScheduledOnChannel(program.series_id, program.channel_id)) {
                            isSeries = true;
                            break;
                        }
                    }
                }
            } else if (Intrinsics.areEqual((Object) contentData.refType, (Object) "program")) {
                // Programs use the series icon when RecordingUtils reports their series as
                // recorded; other ref types always get the single recording icon.
                ProgramData program = contentData.program;
                isSeries = program != null && recordingUtils.isProgramSeriesRecorded(program);
            } else {
                isSeries = false;
            }
            int iconRes = isSeries ? R.drawable.series_icon : R.drawable.icon_recorded;
            CachedImageSpan iconSpan = new CachedImageSpan(view.getContext(), iconRes, -12);
            int iconIndex = textWithIcon.indexOf("<icon/>");
            spannableBuilder.append(textWithIcon);
            // The image span replaces the seven characters of "<icon/>"; flag 18 is
            // SPAN_INCLUSIVE_INCLUSIVE.
            spannableBuilder.setSpan(iconSpan, iconIndex, iconIndex + 7, 18);
            view.setText(spannableBuilder);
        } else if (showEndTime && recording != null && recording.expiry_time != 0L) {
            template.append("\u2022 {recording_expiration_time} ");
            String expirationText = String.format("%s%s", AppUtils.getLanguageLabel(contentData),
                    TemplateRenderer.render(contentData, template.toString()));
            String expirationTime = TokenTranslationMaps.getContentValue("recording_expiration_time", contentData);
            SpannableString spannableString = new SpannableString(expirationText);
            // expiry_time is in seconds, so it is scaled to milliseconds; fewer than three days
            // left colors the expiration text with the theme's highlight attribute, or 0 when the
            // theme lacks it.
            if (DateTimeUtil.daysUntil(recording.expiry_time * 1000L) < 3) {
                int highlightColor = resolveOrDefault(view.getContext(), R.attr.highlight, 0);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(highlightColor);
                int start = expirationText.indexOf(expirationTime);
                int end = expirationText.indexOf(expirationTime);
                spannableString.setSpan(colorSpan, start, expirationTime.length() + end, 33);
            }
            // The expiration text is always italic (StyleSpan style 2), spanning its first
            // occurrence in the rendered text; flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
            StyleSpan styleSpan = new StyleSpan(2);
            int start = expirationText.indexOf(expirationTime);
            int end = expirationText.indexOf(expirationTime);
            spannableString.setSpan(styleSpan, start, expirationTime.length() + end, 33);
            view.setText(spannableString, TextView.BufferType.SPANNABLE);
        } else {
            view.setText(text);
        }
    }

    public static int layerColors(int backgroundColor, int overlayColor, float overlayAlpha) {
        // The overlay's own alpha is scaled by overlayAlpha before compositing over the
        // background: alpha 200 with overlayAlpha 0.5 becomes 100.
        return ColorUtils.compositeColors(
                ColorUtils.setAlphaComponent(overlayColor, Math.round(Color.alpha(overlayColor) * overlayAlpha)),
                backgroundColor);
    }

    public static String getThumbnailTemplate(SupportedMediaType mediaType) {
        // The list variant is chosen by the use_thumbnail_list client setting, read on every call.
        return Preferences.getInstance().getThumbnailTemplate(
                AppServices.getClientConfig().getBoolean("use_thumbnail_list"), mediaType);
    }

    public static ContentData recordingToContent(Recording recording) {
        // Converts a recording with no program and not marked scheduled.
        return mergeRecordingWithProgram(recording, null, false);
    }

    public static ContentData recordingWithProgram(Recording recording, ProgramData programData) {
        return mergeRecordingWithProgram(recording, programData, false);
    }

    public static ContentData mergeRecordingWithProgram(Recording recording, ProgramData programData,
            boolean isScheduled) {
        // Program data adds images, availability, networks, year and metadata root. Its thumbnail
        // is used only when the recording has no thumbnail id, so a recording's own thumbnail
        // always wins.
        ContentData contentData = recordingToContentData(recording);
        contentData.isScheduled = isScheduled;
        if (programData != null) {
            contentData.images = programData.images;
            contentData.startOfAvailability = programData.start_of_availability;
            contentData.program = programData;
            contentData.providerNetworks = programData.provider_networks;
            contentData.year = programData.year;
            contentData.metadataRootId = programData.metadata_root_id;
            if (StringUtils.isEmpty((CharSequence) contentData.thumbnailId)) {
                contentData.thumbnailId = programData.thumbnail_id;
                if (StringUtils.hasElements(programData.thumbnail_formats)) {
                    contentData.thumbnailFormat = programData.thumbnail_formats.get(0);
                }
            }
        }
        return contentData;
    }

    public static ImageData findImageByName(String type, List<ImageData> imageDataList) {
        // Returns the first image whose name matches case-insensitively and that has both an id
        // and formats; entries missing either are skipped.
        if (StringUtils.hasElements(imageDataList) && StringUtils.isNotEmpty((CharSequence) type)) {
            for (ImageData imageData : imageDataList) {
                boolean hasIdAndFormats = imageData.id != null && StringUtils.hasElements(imageData.formats);
                if (type.equalsIgnoreCase(imageData.name) && hasIdAndFormats) {
                    return imageData;
                }
            }
        }
        return null;
    }

    public static ImageData getImageFor(String type, ContentData contentData) {
        // "thumbnail" (case-sensitive) builds an ImageData from the content's thumbnail fields
        // instead of searching its image list.
        if ("thumbnail".equals(type)) {
            return new ImageData(contentData.thumbnailId, contentData.thumbnailFormat, "thumbnail");
        }
        return findImageByName(type, contentData.getImages());
    }

    /**
     * Constructs the EPG cache window.
     */
    public static Timeslice createTimeRange(boolean is24Hr, boolean isGridView) {
        long duration = EpgConfig.getInstance().cacheDuration;
        long fromTime;
        if (isGridView) {
            // Grid view starts at now floored to five minutes. The list view starts at the next
            // multiple of 100 seconds, always strictly later: now 10050 gives 10100, and 10000
            // gives 10100.
            fromTime = DateTimeUtil.floorToMinutes(DateTimeUtil.currentTimeSeconds(), 5);
        } else {
            long now = DateTimeUtil.currentTimeSeconds();
            fromTime = now - now % 100L + 100L;
        }
        // The window opens one cache duration before that start and lasts one duration, or two in
        // 24-hour mode; start 10100 and duration 3600 give 6500 with length 3600.
        long windowLength = is24Hr ? duration * 2L : duration;
        return new Timeslice(fromTime - duration, windowLength);
    }

    public static String formatChannelNumber(ChannelItem channelItem) {
        long num = channelItem.channelNumber;
        // Channel numbers are zero-padded to three digits, with -1 shown as "000"; longer numbers
        // are kept whole, so 1234 stays "1234".
        return String.format(Locale.US, "%03d", Long.valueOf(num == -1L ? 0L : num));
    }

    public static void doOnApplyWindowInsets(View view, com.google.android.material.internal.ViewUtils.OnApplyWindowInsetsListener listener) {
        com.google.android.material.internal.ViewUtils.doOnApplyWindowInsets(view, listener);
    }

    public static ContentData dalnoVikToContentData(DalnoVik dalnoVik) {
        ContentData moduleContentData = new ContentData();

        // Built as SERIES_RECORDING with ref type "recording", using the name as both title and
        // series name.
        moduleContentData.dataType = ContentData.Type.SERIES_RECORDING;
        moduleContentData.refType = "recording";
        moduleContentData.contentId = dalnoVik.id;
        moduleContentData.title = dalnoVik.name;
        moduleContentData.seriesId = dalnoVik.series_id;
        moduleContentData.seriesName = dalnoVik.name;
        moduleContentData.dalnoVik = dalnoVik;
        return moduleContentData;
    }

    public static ContentData seriesToContentData(SeriesData series) {
        ContentData contentData = new ContentData();

        contentData.title = series.name;
        contentData.dataType = ContentData.Type.SERIES;

        contentData.network = series.network;
        contentData.providerNetworks = series.provider_networks;

        contentData.seriesId = series.id;
        contentData.seriesName = series.name;

        contentData.thumbnailId = series.thumbnail_id;
        if (StringUtils.hasElements(series.thumbnail_formats)) {
            contentData.thumbnailFormat = series.thumbnail_formats.get(0);
        }

        contentData.contentId = series.id;
        contentData.images = series.images;
        Long latestStartOfAvailability = series.latest_start_of_availability;
        // A missing latest availability becomes 0.
        contentData.startOfAvailability = latestStartOfAvailability != null ? latestStartOfAvailability.longValue() : 0L;
        contentData.refType = "series";
        contentData.skuIds = series.sku_ids;
        contentData.series = series;
        contentData.audioLang = series.audio_lang;
        contentData.metadataRootId = series.metadata_root_id;
        return contentData;
    }

    /**
     * Returns the format found in the em_format_ssi metadata, null when it holds no known format,
     * or an empty string when the metadata is missing.
     */
    public static String getTopicString(List<ExtendedMetaData> metadataItems) {
        String topicFilter = "";
        if (metadataItems != null) {
            // Only the first em_format_ssi entry is examined. Among its values, episode beats
            // segment, clip and feature in that order, so ["clip", "episode"] gives "episode".
            for (ExtendedMetaData metadata : metadataItems) {
                String name = metadata.fieldName;
                List<String> fieldValue = metadata.fieldValue;
                if ("em_format_ssi".equalsIgnoreCase(name)) {
                    if (fieldValue.contains("episode")) {
                        topicFilter = "episode";
                    } else if (fieldValue.contains("segment")) {
                        topicFilter = "segment";
                    } else if (fieldValue.contains("clip")) {
                        topicFilter = "clip";
                    } else if (fieldValue.contains("feature")) {
                        topicFilter = "feature";
                    } else {
                        topicFilter = null;
                    }
                    break;
                }
            }
        }
        return topicFilter;
    }

    /**
     * The network a content's details open under: the first of its provider networks that is in
     * preferredNetworks, or without such a match its first provider network. Null when the content
     * names no provider network.
     */
    public static String getPreferredNetworkId(ContentData contentData, List<String> preferredNetworks) {
        List<String> networks = contentData.providerNetworks;
        if (networks == null || networks.isEmpty()) {
            return null;
        }
        if (preferredNetworks != null) {
            // The order of the content's provider networks decides: providers [A, B] with
            // preferred [B, A] give A.
            for (String network : networks) {
                if (preferredNetworks.contains(network)) {
                    return network;
                }
            }
        }
        return networks.get(0);
    }

    public static ContentData programToContentData(ProgramData programData) {
        ContentData contentData = new ContentData();

        contentData.dataType = ContentData.Type.PROGRAM;
        contentData.refType = "program";

        contentData.contentType = contentTypeOf(programData.category);

        // Title, series name and thumbnail fields come through TokenTranslationMaps lookups rather
        // than the raw program fields.
        contentData.title = TokenTranslationMaps.getProgramValue("title", programData);
        contentData.contentId = programData.id;
        contentData.seriesName = TokenTranslationMaps.getProgramValue("series_name", programData);
        contentData.providerNetworks = programData.provider_networks;
        contentData.images = programData.images;
        contentData.seriesId = programData.series_id;
        contentData.program = programData;
        contentData.category = programData.category;
        contentData.skuIds = programData.sku_ids;
        contentData.duration = programData.duration;
        contentData.runtime = programData.runtime;
        contentData.year = programData.year;

        contentData.thumbnailId = TokenTranslationMaps.getProgramValue("thumbnail_id", programData);
        contentData.thumbnailFormat = TokenTranslationMaps.getProgramValue("thumbnail_format", programData);
        contentData.audioLang = programData.audio_lang;
        contentData.metadataRootId = programData.metadata_root_id;

        return contentData;
    }

    public static long getCatchupStartTime() {
        long now = DateTimeUtil.currentTimeSeconds();
        // The next 100-second boundary after now minus the catchup window: now 10050 with a 604800
        // window gives 10100 - 604800.
        return now - now % 100L + 100L - getCatchupWindowSeconds();
    }

    public static ContentData networkToContentData(NetworkData networkData) {
        ContentData moduleContentData = new ContentData();

        moduleContentData.dataType = ContentData.Type.NETWORK;
        moduleContentData.network = networkData.name;
        moduleContentData.title = networkData.name;
        moduleContentData.refType = "";
        // The network code becomes the content id while the display name fills both title and
        // network; the thumbnail comes from the first image and its first format, else "".
        moduleContentData.contentId = networkData.network;
        moduleContentData.thumbnailId = StringUtils.hasElements(networkData.images)
                ? networkData.images.get(0).id
                : "";
        moduleContentData.thumbnailFormat = StringUtils.hasElements(networkData.images)
                && StringUtils.hasElements(networkData.images.get(0).formats)
                ? networkData.images.get(0).formats.get(0)
                : "";

        return moduleContentData;
    }

    public static ViewGroup getContentView(View view) {
        // Walks up the parents until it finds the ViewGroup with id android.R.id.content,
        // returning null when the chain ends first.
        while (view != null) {
            if (view.getId() == android.R.id.content && view instanceof ViewGroup) {
                return (ViewGroup) view;
            }
            if (view.getParent() instanceof ViewGroup) {
                view = (ViewGroup) view.getParent();
            } else {
                view = null;
            }
        }
        return null;
    }

    public static ContentData vodToContentData(VideoOnDemandData vod) {
        ContentData contentData = new ContentData();

        contentData.contentId = vod.id;
        contentData.title = vod.name;
        contentData.dataType = ContentData.Type.VOD;
        contentData.refType = "vod";
        contentData.vod = vod;
        contentData.network = vod.network;
        contentData.providerNetworks = vod.provider_networks;
        contentData.category = vod.category;
        contentData.seriesId = vod.series_id;
        contentData.seriesName = vod.series_name;
        contentData.duration = vod.duration;
        contentData.runtime = vod.runtime;

        contentData.thumbnailId = vod.thumbnail_id;
        if (StringUtils.hasElements(vod.thumbnail_formats)) {
            contentData.thumbnailFormat = vod.thumbnail_formats.get(0);
        }

        contentData.images = vod.images;
        contentData.startOfAvailability = vod.start_of_availability;

        // SKUs come from the VOD itself when listed, else from its offers.
        if (StringUtils.hasElements(vod.sku_ids)) {
            contentData.skuIds = vod.sku_ids;
        } else {
            contentData.skuIds = VendingSkus.getSkusForOffers(vod.offers);
        }
        // The em format from extended metadata drives the content type, so an "episode" or "clip"
        // tag changes how the item is classified.
        contentData.emFormat = getTopicString(vod.extended_metadata_attribute);
        contentData.contentType = contentTypeFor("vod", contentData.emFormat, vod.category);
        contentData.audioLang = vod.audio_lang;
        contentData.metadataRootId = vod.metadata_root_id;
        contentData.year = vod.year;
        return contentData;
    }

    public static void showForgotPinAlert(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        Dictionary dictionary = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
        String message = dictionary.getString(R.string.forget_pin_alert_message);
        AlertBuilder alertBuilder = new SimpleAlertBuilder();
        alertBuilder.title = dictionary.getString(R.string.forget_pin_alert_title);
        // An empty message leaves the builder's default in place; the alert is cancelable and
        // calls the listener when dismissed, if one is given.
        if (StringUtils.isNotEmpty((CharSequence) message)) {
            alertBuilder.message = message;
        }
        if (onDismissListener != null) {
            alertBuilder.dismissListener = onDismissListener;
        }
        alertBuilder.cancelable = true;
        alertBuilder.build().show(activity);
    }

    public static ContentData searchResultToContentData(SearchHitDetails.Result result) {
        SharedRefSearchHit sharedRefHit = result.shared_ref;
        // Result kinds are tried in order: shared ref, series, program, VOD, channel. A result
        // with none of them throws IllegalArgumentException.
        if (sharedRefHit != null) {
            ContentData contentData = new ContentData();
            contentData.contentId = sharedRefHit.id;
            contentData.refType = "shared_ref";
            contentData.dataType = ContentData.Type.SHARED_REF_SEARCH_HIT;
            contentData.contentType = contentTypeOf(sharedRefHit.category);
            contentData.year = sharedRefHit.year;
            contentData.sharedRefObject = sharedRefHit;
            contentData.contentId = sharedRefHit.id;
            contentData.title = sharedRefHit.name;
            contentData.seriesId = sharedRefHit.series_id;
            contentData.seriesName = sharedRefHit.series_name;
            contentData.providerNetworks = sharedRefHit.provider_networks;
            contentData.thumbnailId = sharedRefHit.thumbnail_id;
            if (StringUtils.hasElements(sharedRefHit.thumbnail_formats)) {
                contentData.thumbnailFormat = sharedRefHit.thumbnail_formats.get(0);
            }
            contentData.images = sharedRefHit.images;
            contentData.category = sharedRefHit.category;
            // A search hit keeps only hinted assets and no children; loadContent refetches it as a
            // full shared ref when needed.
            contentData.hintedAssets = sharedRefHit.assets;
            contentData.audioLang = sharedRefHit.audio_lang;
            contentData.runtime = sharedRefHit.runtime;
            return contentData;
        }
        SeriesData series = result.series;
        if (series != null) {
            return seriesToContentData(series);
        }
        ProgramData program = result.program;
        if (program != null) {
            return programToContentData(program);
        }
        VideoOnDemandData vod = result.vod;
        if (vod != null) {
            return vodToContentData(vod);
        }
        ChannelData channel = result.channel;
        if (channel == null) {
            throw new IllegalArgumentException("Unknown data type for Search result.");
        }
        return channelToContentData(new ChannelItem(channel));
    }

    public static void bindDetailLines(ContentData contentData, DetailsTextHolder holder) {
        List<String> lines = TemplateRenderer.formatsFor(contentData);
        // An empty list leaves every view untouched. Otherwise at least four lines are expected,
        // and the first fills both title and header.
        if (lines.isEmpty()) {
            return;
        }
        setTextOrHide(holder.getTitleView(), lines.get(0));
        setTextOrHide(holder.getHeaderView(), lines.get(0));
        setTextOrHide(holder.getSubtitleView(), lines.get(1));
        setTextOrHide(holder.getDescriptionView(), lines.get(2));
        setTextOrHide(holder.getFooterView(), lines.get(3));
    }

    public static ContentData offerToContentData(Offer offer) {
        ContentData contentData = new ContentData();

        contentData.dataType = ContentData.Type.OFFER;
        contentData.refType = "offer";

        contentData.title = offer.offerDetails.offerData.name;
        contentData.contentId = offer.getOfferId();
        OfferDetails offerDetails = offer.offerDetails;
        OfferData offerData = offerDetails.offerData;
        contentData.skuIds = offerData.sku;
        contentData.thumbnailId = offerData.thumbnail_id;
        // The thumbnail format defaults to "PNG" when the offer lists none.
        contentData.thumbnailFormat = StringUtils.hasElements(offerDetails.getThumbnailFormats())
                ? (String) offer.offerDetails.getThumbnailFormats().get(0)
                : "PNG";
        contentData.vendingOffer = offer;

        return contentData;
    }

    public static ContentData sharedRefToContentData(SharedRef ref) {
        ContentData contentData = new ContentData();
        contentData.dataType = ContentData.Type.SHARED_REF;
        contentData.refType = "shared_ref";
        contentData.contentType = contentTypeOf(ref.category);
        contentData.title = ref.name;
        contentData.contentId = ref.id;

        contentData.thumbnailId = ref.thumbnail_id;
        contentData.thumbnailFormat = StringUtils.hasElements(ref.thumbnail_formats)
                ? ref.thumbnail_formats.get(0)
                : "PNG";
        contentData.images = ref.images;

        contentData.network = ref.network;
        contentData.providerNetworks = ref.provider_networks;

        contentData.seriesId = ref.series_id;
        contentData.seriesName = ref.series_name;
        contentData.category = ref.category;

        contentData.year = ref.year;
        contentData.sharedRefObject = ref;
        contentData.runtime = ref.runtime;

        // ref.assets must be non-null. Assets with neither program nor VOD are skipped here, so
        // the child count can be lower than the asset count.
        contentData.children = new ArrayList<>(ref.assets.size());

        for (SharedRefMemberAsset memberAsset : ref.assets) {
            SharedRefMemberAsset.Asset asset = memberAsset.asset;

            ContentData assetContentData = null;
            if (asset.program != null) {
                ProgramData programData = asset.program;
                // The shared ref's metadata is written into each asset's program in place, so
                // those objects keep the shared ref's values afterwards.
                programData.category = ref.category;
                programData.genre_list = ref.genre_list;
                programData.year = ref.year;
                programData.series_id = ref.series_id;
                programData.series_name = ref.series_name;

                programData.season_number = ref.season_number;
                programData.episode_number = ref.episode_number;
                programData.original_air_date = ref.original_air_date;
                programData.metadata_root_id = ref.metadata_root_id;
                assetContentData = programToContentData(programData);
            } else if (asset.vod != null) {
                VideoOnDemandData vod = asset.vod;
                vod.category = ref.category;
                vod.genre_list = ref.genre_list;
                vod.year = ref.year;
                vod.series_id = ref.series_id;
                vod.series_name = ref.series_name;
                vod.original_air_date = ref.original_air_date;
                vod.metadata_root_id = ref.metadata_root_id;
                // Season and episode strings are parsed to integers only when present, throwing
                // NumberFormatException on non-numeric text.
                if (StringUtils.isNotEmpty((CharSequence) ref.season_number)) {
                    vod.season_number = Integer.valueOf(ref.season_number);
                }
                if (StringUtils.isNotEmpty((CharSequence) ref.episode_number)) {
                    vod.episode_number = Integer.valueOf(ref.episode_number);
                }
                assetContentData = vodToContentData(vod);
            }

            if (assetContentData != null) {
                contentData.children.add(assetContentData);
            }
        }

        contentData.audioLang = ref.audio_lang;
        contentData.metadataRootId = ref.metadata_root_id;
        return contentData;
    }

    public static ProgramData applyTileToProgram(ProgramData programData, Tile tile) {
        // Mutates and returns the same ProgramData. The original air date is copied only when the
        // tile has one, so a tile without it keeps the program's existing value.
        programData.category = tile.category;
        programData.genre_list = tile.genre_list;
        programData.year = tile.year;
        programData.series_id = tile.series_id;
        programData.series_name = tile.series_name;
        programData.season_number = tile.season_number;
        programData.episode_number = tile.episode_number;
        programData.provider_networks = tile.provider_networks;
        if (StringUtils.isNotEmpty((CharSequence) tile.original_air_date)) {
            programData.original_air_date = Long.valueOf(tile.original_air_date);
        }
        programData.start_time = tile.start_time;
        programData.end_time = tile.end_time;
        programData.channel_id = tile.channel_id;
        programData.is_startover_enabled = tile.is_startover_enabled;
        programData.is_catchup_enabled = tile.is_catchup_enabled;

        return programData;
    }

    public static boolean isTrue(Boolean value) {
        // A null Boolean counts as false.
        return value != null ? value.booleanValue() : false;
    }

    public static ContentData.ContentType contentTypeFor(String refType, String emFormat, List<String> categories) {
        // "movies" in the categories makes a movie whatever the ref type. VOD then uses the em
        // format, with clips in "music" becoming MUSIC, so ("vod", "clip", ["music"]) gives MUSIC.
        // For VOD clips the categories must be non-null.
        if (StringUtils.hasItems((Collection) categories) && categories.contains("movies")) {
            return ContentData.ContentType.MOVIE;
        } else if ("vod".equalsIgnoreCase(refType)) {
            if ("episode".equals(emFormat)) {
                return ContentData.ContentType.EPISODE;
            } else if ("segment".equals(emFormat)) {
                return ContentData.ContentType.SEGMENT;
            } else if ("clip".equals(emFormat)) {
                if (categories.contains("music")) {
                    return ContentData.ContentType.MUSIC;
                } else {
                    return ContentData.ContentType.CLIP;
                }
            }
            return ContentData.ContentType.EPISODE;
        } else if ("shared_ref".equalsIgnoreCase(refType) || "program".equalsIgnoreCase(refType)
                || "recording".equalsIgnoreCase(refType)) {
            return ContentData.ContentType.EPISODE;
        }

        return ContentData.ContentType.UNKNOWN;
    }

    public static ContentData externalToContentData(SessionData data, String id) {
        ContentData contentData = new ContentData();
        contentData.title = data.name;
        contentData.contentId = id;
        contentData.refType = "external";
        // For external content the thumbnail URL is stored in the thumbnail format field.
        contentData.thumbnailFormat = data.thumbnailUrl;
        contentData.thumbnailId = data.thumbnailId;
        contentData.dataType = ContentData.Type.EXTERNAL;
        contentData.skuIds = VendingSkus.getSkusForIds(data.skuIds);

        return contentData;
    }

    public static float lerp(float start, float stop, float amount) {
        // Not clamped: amount 0 gives start, 1 gives stop, and lerp(10, 20, 0.25) gives 12.5;
        // amounts outside 0 to 1 extrapolate.
        return amount * stop + (1.0F - amount) * start;
    }

    public static boolean isInRange(long value, long start, long end) {
        // Half-open range: start is included, end is not.
        return start <= value && value < end;
    }

    public static boolean equalsNullSafe(Object obj1, Object obj2) {
        // Two nulls compare equal; otherwise obj1's equals decides.
        return obj1 == obj2 || obj1 != null && obj1.equals(obj2);
    }

    public static int classifyStatusCode(int statusCode) {
        // 2xx and 4xx give 0; 3xx, 5xx and anything outside 200 to 499 give 1, so 404 gives 0 and
        // 503 gives 1.
        if (statusCode >= 200 && statusCode <= 299) {
            return 0;
        }
        if (statusCode >= 300 && statusCode <= 399) {
            return 1;
        }
        if (statusCode >= 400 && statusCode <= 499) {
            return 0;
        }
        return 1;
    }

    /**
     * Diagnostic code of a failure: the category, the given code in the status slot, then the
     * failure's HTTP status and server error code, for example (LOC-006-404-[DMA4001]).
     */
    public static String diagnosticCode(Throwable error, String category, int code) {
        app.error.code.ErrorCodeBuilder builder = new app.error.code.ErrorCodeBuilder(category);
        builder.httpStatus = code;
        // A null error skips withError, so the code holds only the category and the given status.
        if (error != null) {
            builder.withError(error);
        }
        return builder.build();
    }
}
