/*
 * Fetches the marketing tile list for an app mode from the aggregator service and rotates it in a
 * splash view. The request runs on an io thread, and each item is converted to content data. On
 * the main thread, a repeating timer then hands the list and the view to a MarketingTileLoader
 * every pollingInterval seconds. One shared instance holds the rotation subscription, the
 * animations, the sizes and pendingTarget, so a later load cancels the earlier rotation. A fetch
 * or mapping error puts a default drawable in the view instead.
 */
package app.channel.switching;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import rx.Completable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observable;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.animation.DrawableIds;
import app.client.connect.android.tv.IntegerIds;
import app.animation.AnimationIds;
import app.aggregator.tiles2.AggregatorTileRepository;
import app.content.AppUtils;
import app.track.model.StringUtils;
import app.analytics.RemoteLogHub;
import app.content.util.ContentUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.internal.operators.EmptyObservableHolder;
import rx.schedulers.Schedulers;

/**
 * Loads marketing tiles and rotates them in a splash view.
 */
public class MarketingTiles {
    /**
     * Splash width and height are re-read from integer resources on every loadTiles call, even
     * when the mode maps to no tile id.
     */
    public int splashWidth;
    public int splashHeight;
    /**
     * Drives the current rotation; it is unsubscribed before a new one is assigned, so at most one
     * rotation is tracked at a time.
     */
    public Subscription rotationSubscription;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;
    /**
     * Period in seconds between rotation ticks, used as the interval of the rotation timer.
     */
    public int pollingInterval;
    public AggregatorTileRepository tileRepository;
    /**
     * The view the latest fetch is aimed at; when a result arrives it is compared by identity, not
     * equality, with the view that fetch was started for.
     */
    public SimpleDraweeView pendingTarget;

    public static MarketingTiles instance;

    /**
     * Creates the shared instance lazily on first call and returns that same instance afterwards.
     */
    public static MarketingTiles getInstance() {
        if (instance == null) {
            instance = new MarketingTiles();
        }

        return instance;
    }

    /**
     * Modes map to tile ids: 0 to anon, 1 to outofhome and 2 to inhome; for example appMode 2
     * fetches "inhome-marketing-tiles". Any other mode leaves tileId null, so only the sizes,
     * animations and interval are refreshed and no request is made.
     */
    public void loadTiles(int appMode, SimpleDraweeView simpleDraweeView) {

        Context ctx = simpleDraweeView.getContext();
        Resources resources = ctx.getResources();

        splashWidth = resources.getInteger(IntegerIds.tv_splash_width);
        splashHeight = resources.getInteger(IntegerIds.tv_splash_height);
        fadeInAnimation = AnimationUtils.loadAnimation(ctx, AnimationIds.tv_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(ctx, AnimationIds.tv_fade_out);

        pollingInterval = resources.getInteger(IntegerIds.tv_splash_polling_interval);

        String tileId;
        switch (appMode) {
            case 1:
                tileId = "outofhome-marketing-tiles";
                break;
            case 0:
                tileId = "anon-marketing-tiles";
                break;
            case 2:
                tileId = "inhome-marketing-tiles";
                break;
            default:
                tileId = null;
        }

        if (StringUtils.isNotEmpty(tileId)) {
            // Each call builds a new service and repository rather than reusing the ones from an
            // earlier load.
            AggregatorAPI aggregatorAPI = AppManager.coreManager.getRestConnector().getNewService(ctx, AggregatorAPI.class);
            tileRepository = new AggregatorTileRepository(aggregatorAPI);
            String finalTileId = tileId;

            // A zero fade duration lets each rotated image replace the previous one without the
            // drawee hierarchy's crossfade.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(resources)
                    .setFadeDuration(0)
                    .build();
            simpleDraweeView.setHierarchy(hierarchy);
            // Cleared by hideMarketingTile, so a result arriving after the hide starts no rotation.
            pendingTarget = simpleDraweeView;

            // toList gathers all items into one list, so doOnNext runs once per fetch, with an
            // empty list when the group has no items.
            Observable observable = tileRepository.getAggregatorApi().getTile("epg_data", finalTileId, AppUtils.getEncodedDeviceParams())
                                             .flatMap(tiles -> {
                                                 return Observable.from(tiles.tile_items);
                                             })
                                             .map(ContentUtils::tileToContentData)
                                             .toList()
                                             .subscribeOn(Schedulers.io())
                                             .observeOn(AndroidSchedulers.mainThread())
                                             .doOnNext((Action1<List>) rotatedContentItem -> {
                                                 // An empty list is only logged; no new rotation
                                                 // starts and any rotation already running keeps
                                                 // going.
                                                 if (StringUtils.isEmpty(rotatedContentItem)) {
                                                     RemoteLogHub.getInstance()
                                                                 .log("w1", EventConstants.LogLevel.DEBUG, "marketing tile data is empty.", new Object[0]);
                                                 } else if (pendingTarget == simpleDraweeView) {
                                                     if (rotationSubscription != null && !rotationSubscription.isUnsubscribed()) {
                                                         rotationSubscription.unsubscribe();
                                                     }

                                                     // An initial delay of 0 makes the first tile load at
                                                     // once; with pollingInterval 8 the loader runs at 0,
                                                     // 8, 16 seconds and so on. An error from the loader
                                                     // is logged at WARN and ends that interval.
                                                     rotationSubscription = Observable.interval(0L, pollingInterval, TimeUnit.SECONDS)
                                                                             .observeOn(AndroidSchedulers.mainThread())
                                                                             .subscribe(new MarketingTileLoader(MarketingTiles.this, rotatedContentItem, simpleDraweeView),
                                                                                     throwable -> RemoteLogHub.getInstance()
                                                                                                              .log("w1", EventConstants.LogLevel.WARN, "rotateTiles image load failed: {}", new Object[]{throwable}));

                                                 }
                                             })
                                             .onErrorResumeNext(t -> {
                                                 // Posting to the main looper sets the fallback image
                                                 // on the UI thread whichever thread delivers the
                                                 // error. Returning an empty observable lets the
                                                 // stream complete instead of failing.
                                                 String errorMsg = "Fail to load Marketing tile details for " + finalTileId + " Fallback to default marketing image.";
                                                 RemoteLogHub.getInstance()
                                                             .log("w1", EventConstants.LogLevel.ERROR, errorMsg, new Object[0]);
                                                 new Handler(Looper.getMainLooper()).post(() -> simpleDraweeView.setImageResource(DrawableIds.default_marketing_image));
                                                 return Observable.empty();
                                             });

            // The subscription is not kept, so a late result is held back only by the
            // pendingTarget check above.
            Completable.fromObservable(observable)
             .subscribe();

        }

    }

    /**
     * Returns the same "w1" tag the log calls in this class use.
     */
    public static String getTag() {
        return "w1";
    }
}
