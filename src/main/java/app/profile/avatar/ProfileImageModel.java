/*
 * Caches the avatar images offered for profiles and draws profile avatars into image views. A
 * single lazily created instance fetches the avatar-images tile on an io thread and converts its
 * items to ContentData. It stores the list on the main thread and then reports success or failure
 * through avatarLoadedSubject. getUnusedAvatars compares that list with the loaded profiles'
 * avatar_url values and returns only the avatars no profile uses. The static display methods size
 * the view, pick an image id and format, a URL or the default drawable, set rounding and overlay,
 * and start the load.
 */
package app.profile.avatar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import rx.Completable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI;
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.data.Profile;

import app.aggregator.tiles2.AggregatorTileRepository;
import app.analytics.RemoteLogHub;
import app.base.AppServices;
import app.base.DimenIds;
import app.base.DrawableIds;
import app.content.ImageLoader;
import app.content.util.ContentUtils;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Loads the avatar images from the Aggregator as ContentData objects
 * and displays profile images with a default drawable.
 */
public final class ProfileImageModel {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static ProfileImageModel instance;

    // Cached avatar images loaded from the Aggregator service
    public List<ContentData> avatarTiles;
    // Cached profile list used to filter available avatars
    public List<Profile> loadedProfiles;

    /**
     * Publishes true when the avatars load and false on failure. Being a PublishSubject, it only
     * reaches subscribers present when the load finishes.
     */
    public final PublishSubject<Boolean> avatarLoadedSubject = PublishSubject.create();

    public AggregatorTileRepository tileRequest;
    public AggregatorAPI aggregatorApi;
    public AppServices component;
    /**
     * Guards the one-time creation of the API service and the tile repository.
     */
    public boolean initialized = false;

    public static ProfileImageModel getInstance(){
        if(instance == null){
            instance = new ProfileImageModel();
        }
        return instance;
    }

    /**
     * Asynchronously load all avatar images for the profiles, caching the list
     */
    public void loadAvatarImages(Context context) {
        if(!initialized) {
            initialized = true;
            this.component = AppManager.coreManager;
            // Store reusable members
            aggregatorApi = instance.component.getRestConnector().getNewService(context, AggregatorAPI.class);
            tileRequest = new AggregatorTileRepository(instance.aggregatorApi);
        }

        // Clearing both caches makes getUnusedAvatars return an empty list until this load
        // completes. The profile list is read again afterwards.
        avatarTiles = null;
        loadedProfiles = null;

        // The tile is fetched on an io thread, and the list is stored after observeOn, so
        // avatarTiles is written on the main thread.
        Observable avatarRequest = tileRequest.fetchTile("avatar-images")
                .flatMap((AggregatorTileListResponse.Tiles response) -> Observable.from(response.tile_items))
                .map(ContentUtils::tileToContentData)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((List<ContentData> avatarTiles) -> ProfileImageModel.this.avatarTiles = avatarTiles);
        // Nothing runs until this subscribe. The completion callback emits true; an error is
        // logged as a debug event and then false is emitted.
        Completable.fromObservable(avatarRequest).subscribe(() -> ProfileImageModel.this.avatarLoadedSubject.onNext(true),
                throwable -> {
                    RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG,
                            "ProfileImageModel.loadAvatarImages error: {}", new Object[]{throwable});
                    ProfileImageModel.this.avatarLoadedSubject.onNext(false);
                });
    }

    public static void showCircularAvatar(Profile profile, SimpleDraweeView imageView) {
        applyAvatar(profile, imageView, true, null);
    }

    /**
     * Get all the available avatar images not currently used for profiles
     */
    public List<ContentData> getUnusedAvatars() {
        // A null list means loading has not finished or has failed, and callers get an empty list.
        if (ProfileImageModel.this.avatarTiles == null) {
            // waits for asynch load of this data to complete
            return Collections.emptyList();
        }

        List<ContentData> unusedTiles = new ArrayList<>();
        for(ContentData image: avatarTiles){
            // The profile list is read once, on the first avatar, and reused until the next
            // loadAvatarImages call clears it.
            if(loadedProfiles == null){
                // cache the current profile list
                ProfileManager profileManager = ProfileManager.getInstance();
                loadedProfiles = profileManager.getLoadedProfiles();
            }

            boolean used = false;
            // An avatar counts as used when its key equals a profile's avatar_url, ignoring case.
            String imageKey = avatarKey(image);
            for(Profile profile : loadedProfiles){
                if(imageKey.equalsIgnoreCase(profile.avatar_url)) {
                    used = true;
                    break;
                }
            }

            if(!used){
                unusedTiles.add(image);
            }
        }

        return unusedTiles;
    }

    /**
     * The key is description and imageUrl joined by a dot, the same form that applyAvatar splits
     * apart.
     */
    public static String avatarKey(ContentData data) {
        String key = "";
        if (data != null) {
            key = data.description + "." + data.imageUrl;
        }
        return key;
    }

    public static void displayAvatar(Profile profile, SimpleDraweeView imageView) {
        applyAvatar(profile, imageView, false, null);
    }

    public static void applyAvatar(Profile profile, SimpleDraweeView imageView,
                                   boolean roundAsCircle, RoundingParams roundingParams) {
        // Before layout a view reports zero size, so the configured profile_image_size is used for
        // both sides.
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        if (width <= 0 || height <= 0) {
            // default to configured size if image size not available
            width = imageView.getResources().getDimensionPixelSize(DimenIds.profile_image_size);
            height = width;
        }

        ImageLoader loader = new ImageLoader(imageView);
        loader.width = width;
        loader.height = height;

        if (profile != null && StringUtils.hasText(profile.avatar_url)) {
            // Splits on a literal dot: "a1.png" gives imageId "a1" and format "png". A value with
            // more or fewer dots is passed as the URL unchanged.
            String[] parts = profile.avatar_url.split("\\.");
            if (parts.length == 2) {
                loader.imageId = parts[0];
                loader.format = parts[1];
            } else {
                loader.url = profile.avatar_url;
            }
        } else {
            // display default avatar
            loader.url = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(DrawableIds.default_avatar))
                    .build()
                    .toString();
        }
        RoundingParams roundingParamsObj;
        // Caller-supplied params are changed in place by the settings below.
        if (roundingParams == null) {
            roundingParamsObj = new RoundingParams();
        } else {
            roundingParamsObj = roundingParams;
        }
        roundingParamsObj.setRoundAsCircle(roundAsCircle);
        // A ColorDrawable background supplies the overlay color and a null background gets black.
        // Any other background leaves the overlay color untouched.
        if (imageView.getBackground() != null) {
            if (imageView.getBackground() instanceof ColorDrawable) {
                ColorDrawable colorDrawableBg = (ColorDrawable) imageView.getBackground();
                roundingParamsObj.setOverlayColor(colorDrawableBg.getColor());
            }
        } else {
            roundingParamsObj.setOverlayColor(Color.BLACK);
        }
        // Setting the hierarchy before the load means a failed load shows default_avatar.
        imageView.setHierarchy(GenericDraweeHierarchyBuilder
                .newInstance(imageView.getResources())
                .setRoundingParams(roundingParamsObj)
                .setFailureImage(DrawableIds.default_avatar)
                .build());
        // Starts the load only after size, source and hierarchy are set.
        loader.load();

    }
}
