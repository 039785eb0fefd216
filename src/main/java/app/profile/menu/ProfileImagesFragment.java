/*
 * Shows the unused avatars in a five-column leanback grid. Tiles are built from
 * ProfileImageModel.getUnusedAvatars once in onCreate and again each time avatarLoadedSubject
 * emits, and an empty list raises an alert that can retry. A click publishes the item on the
 * static imageSubject, which ProfileDetailsFragment subscribes to, and then pops the screen.
 * SelectProfileImageFragment assigns navigator and rowNavigator when it creates this fragment.
 */
package app.profile.menu;

import android.os.Bundle;

import androidx.leanback.widget.VerticalGridView;

import rx.Subscription;
import rx.functions.Action1;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.util.NetworkUtil;

import app.animation.CardLayoutIds;
import app.animation.DimenIds;
import app.animation.ContentSource;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.analytics.RemoteLogHub;
import app.tv.presenters.CardConfig;
import app.tv.presenters.ContentCardPresenter;
import app.error.ErrorAlert;
import app.profile.avatar.ProfileImageModel;
import app.track.model.StringUtils;
import app.tv.mainmenu.UiFragmentInterface;

import java.util.List;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import rx.subjects.PublishSubject;

/**
 * Shows all the profile images that can be selected. If tapped, the image is published on
 * {@link #imageSubject}, which {@link ProfileDetailsFragment} listens to.
 */
public class ProfileImagesFragment extends VerticalGridSupportFragment implements OnItemViewClickedListener {
    /**
     * Open from onCreate to onDestroy, so reloads started by the retry alert refresh the grid.
     */
    public Subscription imagesSubscription;
    /**
     * Set by SelectProfileImageFragment when it creates this fragment, and used to pop the screen.
     */
    public UiFragmentInterface navigator;
    /**
     * The controller, cast to TvControllerFragment to hide the spinner and report the current
     * screen.
     */
    public ContentSource rowNavigator;
    /**
     * Static so it outlives any single fragment, and ProfileDetailsFragment subscribes to it in
     * its constructor. As a PublishSubject it delivers each pick only to subscribers present at
     * that moment and replays nothing.
     */
    public static PublishSubject<ContentData> imageSubject = PublishSubject.create();

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                  RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Items that are not ContentData are not published, but the screen still pops.
        if (item instanceof ContentData) {
            ContentData selectedImage = (ContentData) item;
            imageSubject.onNext(selectedImage);
        }
        ((UiFlowNavigator) navigator).doPop(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagesSubscription = ProfileImageModel.getInstance().avatarLoadedSubject.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean didLoad) {
                ((TvControllerFragment) rowNavigator).hideSpinner();
                // didLoad is ignored here. After either outcome the grid is rebuilt from the
                // unused list, which decides between tiles and the error alert.
                loadImages();
            }
        });
        AvatarGridPresenter avatarPresenter = new AvatarGridPresenter();
        // five avatars per row
        avatarPresenter.setNumberOfColumns(5);
        setGridPresenter(avatarPresenter);
        setOnItemViewClickedListener(this);
        // Loading at once shows avatars the model already holds without waiting for an emission.
        loadImages();
    }

    public final void loadImages() {
        ProfileImageModel model = ProfileImageModel.getInstance();
        List<ContentData> avatarTiles = model.getUnusedAvatars();
        if (StringUtils.hasItems(avatarTiles)) {
            CardConfig channelLogoConfig = new CardConfig(4);
            channelLogoConfig.setLayoutType(CardLayoutIds.ChannelImageCardView);
            ContentCardPresenter channelLogoPresenter = new ContentCardPresenter(channelLogoConfig);
            // A new adapter is built on every call, so the grid's contents are replaced rather
            // than appended to.
            ArrayObjectAdapter _avatarTiles = new ArrayObjectAdapter(channelLogoPresenter);
            _avatarTiles.addAll(0, avatarTiles);
            setAdapter(_avatarTiles);
        } else {
            // Error path: logs, shows an alert whose retry and cancel go to
            // ProfileImageErrorListener, then logs whether the network is connected.
            RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG,
                    "ProfileImagesPageFragment showProfileImageFetchingError", new Object[0]);
            ErrorAlert.Builder alert = new ErrorAlert.Builder("empty profile images list");
            alert.setRetryListener(new ProfileImageErrorListener(this));
            alert.show(getActivity());
            RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG,
                    "ProfileImagesPageFragment no profile images, network connected: {}",
                    new Object[]{NetworkUtil.isConnected(getContext())});
        }
        // The screen is reported after either path, but only when a controller has been set.
        if (rowNavigator != null) {
            ((TvControllerFragment) rowNavigator).reportCurrentScreen();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imagesSubscription != null) {
            imagesSubscription.unsubscribe();
        }
    }

    /**
     * A grid presenter with shadows off, avatar_grid_padding between cells and
     * avatar_grid_top_padding above the grid. The other three paddings are kept as they were.
     */
    public class AvatarGridPresenter extends VerticalGridPresenter {
        public AvatarGridPresenter() {
            // These are leanback's focus zoom factor and focus-dimmer flag, so focused tiles zoom
            // and unfocused ones are not dimmed.
            super(3, false);
            setShadowEnabled(false);
        }

        @Override
        public void initializeGridViewHolder(VerticalGridPresenter.ViewHolder vh) {
            super.initializeGridViewHolder(vh);
            VerticalGridView grid = vh.getGridView();
            // The dimensions are read through the outer fragment's resources each time a grid view
            // holder is initialized.
            grid.setHorizontalSpacing(ProfileImagesFragment.this.getResources().getDimensionPixelSize(DimenIds.avatar_grid_padding));
            grid.setVerticalSpacing(ProfileImagesFragment.this.getResources().getDimensionPixelSize(DimenIds.avatar_grid_padding));
            int gridTopPadding = ProfileImagesFragment.this.getResources().getDimensionPixelSize(DimenIds.avatar_grid_top_padding);
            grid.setPadding(grid.getPaddingLeft(), gridTopPadding,
                    grid.getPaddingRight(), grid.getPaddingBottom());
        }
    }
}
