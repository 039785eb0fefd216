/*
 * Shows a movie's details as a leanback rows list backed by a sparse adapter, with the details row
 * under key 0 and the related-content row under key 1. On the first onActivityCreated it shows a
 * spinner, asks the DetailViewModel to load details from the fragment arguments, and observes the
 * view model's content and list results. A loaded content result fills key 0, or reveals a
 * no-results view for placeholders. It also starts a related-content fetch whose observers are
 * built on the view model, and logs analytics. Errors open a retry alert or a network dialog.
 * Picking a related tile replaces this screen with a new details fragment and records navigation
 * analytics.
 */
package app.movies;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.log.event.browse.DetailPageSelectionEvent;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;

import d.a.a.a.b.analytics.Analytics;
import app.content2.MovieDetailLoader;
import app.content2.RelatedContentFetcher;
import app.image.ChannelLogoLoader;
import app.error.ErrorAlert;
import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.animation.DimenIds;
import app.animation.LayoutIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.browse.paging.BrowseHelper;
import app.ui.details.DetailsFragment;
import app.detail.viewmodel.DetailErrorObserver;
import app.detail.viewmodel.DetailListObserver;
import app.detail.viewmodel.DetailViewModel;
import app.tv.mainmenu.BaseFragment;
import app.recording.KeyShortcutPresenter;
import app.recordings.ContentRow;
import app.tv.presenters.CardConfig;
import app.tv.presenters.CardViewPool;
import app.tv.presenters.ContentCardPresenter;
import app.tv.presenters.GridRowPresenter;
import app.tv.cards.MovieInfoPresenter;

import java.util.List;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import rx.schedulers.Schedulers;

/**
 * The adapter and presenters come from createAdapter and createPresenterSelector, and the rows are
 * filled only by the LiveData observers. Reloads therefore go through viewModel.loadDetails, never
 * by writing rows directly.
 */
public class MovieDetailsFragment extends DetailsFragment {
    public static final String TAG6 = MovieDetailsFragment.class.getSimpleName();

    /**
     * Sparse keys, not list positions, decide where the rows sit: key 0 holds the
     * MovieDetailLoader row and key 1 the recommendation row. Rows are listed in key order, so the
     * details stay above the related row even when key 1 is set first.
     */
    public SparseArrayObjectAdapter adapter;
    public DetailViewModel viewModel;
    /**
     * Cleared at the end of the first onActivityCreated, so later calls neither reload nor add
     * more observers to the view model's LiveData.
     */
    public boolean firstLoad = true;

    @Override
    public void onRecordingDeleted() {
        // The content observer is registered again only while the selected position is 0. The inline
        // helper check below runs in either case.
        if (rowsFragment.getSelectedPosition() == 0) {
            // LiveData hands its latest value to a newly registered active observer, so the
            // current result is replayed at once. This lambda is a new observer next to the one
            // from onActivityCreated, and both then run for every later result.
            viewModel.contentLiveData.observe(this, result-> {
                if (result == null) {
                    return;
                }
                // Dispatches on the enum constant's position, so reordering the status constants
                // changes which branch runs. Any ordinal other than 0, 1 or 2 only hides the
                // spinner.
                switch (result.status.ordinal()) {
                    case 0: // loaded
                        ContentData content = result.data;
                        // content takes every loaded result, placeholders included.
                        // contentData is only set for real content.
                        MovieDetailsFragment.this.content = content;
                        if (content.isPlaceholder()) {
                            getView().findViewById(ViewIds.details_no_results)
                                    .setVisibility(View.VISIBLE);
                        } else {
                            // Load the details detailPresenter view
                            MovieDetailLoader.MovieDetailBuilder builder = new MovieDetailLoader.MovieDetailBuilder(content);
                            builder.setConfigId(network);
                            // Replaces whatever sits at key 0, so repeated results keep a single
                            // details row.
                            adapter.set(0, new MovieDetailLoader(builder));
                            contentData = content;
                        }
                        DetailViewModel model = viewModel;
                        // The reference is stored on the view model so the fetch is owned there.
                        // The fetch runs on the IO scheduler and is delivered on the main thread,
                        // where its list and error observers are built on that same view model.
                        model.relatedSubscription = new RelatedContentFetcher().fetchRelated(content)
                                .subscribeOn(Schedulers.io())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new DetailListObserver(model), new DetailErrorObserver(model));
                        // Analytics are sent only while a UI host interface is attached.
                        if (uiFragmentInterface != null) {
                            Analytics.trackContentTile(content);
                            RemoteLogHub.getInstance().contentInfo.update(content, "");

                            if (this.getArguments() != null) {
                                String id = this.getArguments().getString("recordingid");
                                String workflow = "";
                                // Individual recordings take precedence. For example, contentType
                                // INDIVIDUAL_RECORDING with recordingtype "catchup" gives
                                // "recording", while another type with "catchup" gives "catchup",
                                // and anything else leaves "". The constant-first equals also
                                // copes with a missing recordingtype.
                                if (this.contentType == ContentData.Type.INDIVIDUAL_RECORDING)
                                    workflow = "recording";
                                else if ("catchup".equals(this.getArguments().getString("recordingtype")))
                                    workflow = "catchup";
                                Analytics.logRecordingDetail(id, false, workflow, "");
                                RemoteLogHub.getInstance().contentInfo.update(id, false, workflow, "NA", "");
                            }
                        }
                        break;
                    case 2: // error
                        // A retry from this alert calls loadDetails again through
                        // RetryDialogListener, and the new result reaches the same observer. A
                        // cancel pops the screen.
                        ErrorAlert.Builder errorBuilder = new ErrorAlert.Builder(TAG6 + ": get details error: " + result.error);
                        errorBuilder.setRetryListener(new RetryDialogListener(this));
                        errorBuilder.cause = result.error;
                        errorBuilder.setContext(getContext());
                        errorBuilder.build();
                        break;
                    case 1: // no network
                        showNetworkErrorDialog(TAG6 + ": no network available");
                        break;
                }
                ((TvControllerFragment) controller).hideSpinner();
            });
        }
        // Runs whether or not the observer was registered above.
        if (inlineHelper.isShowing()) {
            inlineHelper.scheduleInject();
        }
    }

    @Override
    public ObjectAdapter createAdapter() {
        PresenterSelector selector = createPresenterSelector();
        // Applied to the selector before the adapter is built, so every row presenter it holds is
        // affected from the first bind.
        BrowseHelper.disableRowAnimations(selector);

        // Kept in a field because the observers and the related-row helper address rows by key on
        // this same adapter.
        adapter = new SparseArrayObjectAdapter(selector);
        return adapter;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public PresenterSelector createPresenterSelector() {
        // A ClassPresenterSelector chooses a presenter from the class of each row object, so only
        // row objects of the two registered classes get a presenter.
        ClassPresenterSelector selector = new ClassPresenterSelector();

        // Main Details Content.
        MovieInfoPresenter detailPresenter = new MovieInfoPresenter(((UiFlowNavigator)
                uiFragmentInterface).activity, overlay, actionListener, false);
        // Rows built from MovieDetailLoader, set at key 0 by the observers, are drawn by the movie
        // info presenter, which receives the host activity, overlay and action listener.
        selector.addClassPresenter(MovieDetailLoader.class, detailPresenter);

        // The resource is converted to pixels, since horizontalSpacing takes pixels.
        int gap = getContext().getResources().getDimensionPixelSize(DimenIds.poster_row_margin);
        GridRowPresenter gridPresenter = new GridRowPresenter();
        gridPresenter.horizontalSpacing = gap;
        // Related rows get a custom header layout in place of the default row header.
        gridPresenter.setHeaderPresenter(new RowHeaderPresenter(LayoutIds.tv_related_row_header_layout));
        selector.addClassPresenter(CardViewPool.class, gridPresenter);

        return selector;
    }

    @Override
    public ContentData resolveContent(ContentData contentData) {
        // Returns the given content unchanged, so no extra lookup is done here.
        return contentData;
    }

    @Override
    public String getScreenName() {
        return "Movie Details";
    }

    @Override
    public ContentRow createAdapterHelper() {
        // The helper ties the related row to this fragment. bindContent reacts to a chosen related
        // item, and get exposes the rows fragment that hosts the rows.
        return new ContentRow() {
            @Override
            public void bindContent(ContentData moreData) {
                Bundle bundle = new Bundle();
                // The logo URL is resolved from the item and the current network value. It is
                // added under "network" only when found, so the bundle may be empty.
                String channelLogo = ChannelLogoLoader.findLogoUrl(moreData, network);
                if (channelLogo != null) {
                    bundle.putString("network", channelLogo);
                }
                // Replaces this screen with a details fragment built for the chosen item.
                BaseFragment detailsFragmentNew = ((UiFlowNavigator) uiFragmentInterface)
                        .createFragment(moreData, bundle);
                ((UiFlowNavigator) uiFragmentInterface).replaceUIFragment(detailsFragmentNew);

                MovieDetailsFragment parent = MovieDetailsFragment.this;
                ListRow row = parent.selectedRow;
                ListRow activeRow = row;
                // The row index and item position are logged as strings. A row missing from the
                // adapter makes indexOf return -1, which is logged as "-1".
                int indexOfRow = parent.adapter.indexOf(activeRow);
                int position = BrowseHelper.indexOfItem(moreData, activeRow);
                Analytics.initAnalyticsEventDetailed("", "", null, "",
                        "", moreData, moreData.title, "", "", "",
                        String.valueOf(indexOfRow), String.valueOf(position));
                // Navigation info is reset first, so fields left over from the previous tile
                // cannot leak into this selection.
                RemoteLogHub.getInstance().navigationInfo.resetNavigationInfo();
                RemoteLogHub.getInstance().navigationInfo.TileType =
                        NavigationInfo.getTileType(moreData);
                RemoteLogHub.getInstance().navigationInfo.TileName =
                        moreData.title;
                RemoteLogHub.getInstance().navigationInfo.ItemPosition =
                        String.valueOf(position);
                Analytics.trackContentTile(moreData);
                RemoteLogHub.getInstance().contentInfo.fillTileSelectedContentInfo(moreData);
                RemoteLogHub.getInstance().contentInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.RELATED_CONTENT.mValue;
                RemoteLogHub.getInstance().contentInfo.ReferrerModuleID = "No Module (Related Content)";
                // For profile recommendations, the generic content info filled above is updated
                // again with a "Recommendation Tile" label.
                if (moreData.dataSourceType == ContentDataSource.Type.PROFILE_RECOMMENDATION) {
                    RemoteLogHub.getInstance().contentInfo.update(moreData, "Recommendation Tile");
                }
                Analytics.trackDetailPageSelected();
                RemoteLogHub logHub = RemoteLogHub.getInstance();
                DetailPageSelectionEvent event = new DetailPageSelectionEvent();
                // Publishes the selection on the log hub's event bus after all the fields above
                // are filled, so listeners see the final values.
                logHub.eventBus.events.onNext(event);
            }

            @Override
            public RowsSupportFragment get() {
                return rowsFragment;
            }
        };
    }

    @Override
    public void onControlsVisibilityChanged(boolean visible) {
        // Drops both rows before reloading. The content observer later restores key 0, and the
        // list observer restores key 1 when recommendations are shown.
        adapter.clear();
        viewModel.loadDetails(getArguments());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the ViewModel and its LiveData outlive configuration changes
        // of the same fragment.
        viewModel = androidx.lifecycle.ViewModelProviders.of(this).get(DetailViewModel.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (firstLoad) {

            ((TvControllerFragment) controller).showSpinner();
            // Loading starts before the observers are attached. Because LiveData replays the
            // latest value, a result posted in between is still delivered.
            viewModel.loadDetails(getArguments());

            // Same handling as the observer in onRecordingDeleted: fill key 0 or show the
            // no-results view, start the related fetch, log analytics, or show the error dialogs.
            viewModel.contentLiveData.observe(this, result -> {
                if (result == null) {
                    return;
                }
                switch (result.status.ordinal()) {
                    case 0: // loaded
                        ContentData content = result.data;
                        MovieDetailsFragment.this.content = content;
                        if (content.isPlaceholder()) {
                            getView().findViewById(ViewIds.details_no_results)
                                    .setVisibility(View.VISIBLE);
                        } else {
                            // Load the details detailPresenter view
                            MovieDetailLoader.MovieDetailBuilder builder = new MovieDetailLoader.MovieDetailBuilder(content);
                            builder.setConfigId(network);
                            adapter.set(0, new MovieDetailLoader(builder));
                            contentData = content;
                        }
                        DetailViewModel model = viewModel;
                        model.relatedSubscription = new RelatedContentFetcher().fetchRelated(content)
                                .subscribeOn(Schedulers.io())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new DetailListObserver(model), new DetailErrorObserver(model));
                        if (uiFragmentInterface != null) {
                            Analytics.trackContentTile(content);
                            RemoteLogHub.getInstance().contentInfo.update(content, "");

                            if (this.getArguments() != null) {
                                String id = this.getArguments().getString("recordingid");
                                String workflow = "";
                                if (this.contentType == ContentData.Type.INDIVIDUAL_RECORDING)
                                    workflow = "recording";
                                else if ("catchup".equals(this.getArguments().getString("recordingtype")))
                                    workflow = "catchup";
                                Analytics.logRecordingDetail(id, false, workflow, "");
                                RemoteLogHub.getInstance().contentInfo.update(id, false, workflow, "NA", "");
                            }
                        }
                        break;
                    case 2: // error
                        ErrorAlert.Builder errorBuilder = new ErrorAlert.Builder(TAG6 + ": get details error: " + result.error);
                        errorBuilder.setRetryListener(new RetryDialogListener(this));
                        errorBuilder.cause = result.error;
                        errorBuilder.setContext(getContext());
                        errorBuilder.build();
                        break;
                    case 1: // no network
                        showNetworkErrorDialog(TAG6 + ": no network available");
                        break;
                }
                ((TvControllerFragment) controller).hideSpinner();
            });

            // When recommendations are hidden, no list observer exists and key 1 is never set.
            if (!AppUtils.isRecommendationHidden()) {
                viewModel.listLiveData.observe(this, listResource -> {
                    if (listResource == null) {
                        return;
                    }
                    switch (listResource.status.ordinal()) {
                        case 0: // loaded
                            final List<ContentData> list = listResource.data;
                            CardConfig config = new CardConfig(2);
                            // Cards in the recommendation row get a record key-shortcut presenter
                            // bound to the same host and controller.
                            config.setRecordButtonPresenter(new KeyShortcutPresenter(uiFragmentInterface, controller));
                            ContentCardPresenter contentCardPresenter = new ContentCardPresenter(config);
                            // Replaces key 1 with a fresh row built from the loaded list each time
                            // a list result arrives.
                            adapter.set(1, app.content.util.ContentUtils.createRecommendationRow(list, contentCardPresenter));
                            break;
                        case 2: // error
                            // A list error is only printed, and any row already at key 1 stays as
                            // it was.
                            Throwable e = listResource.error;
                            if (e != null) {
                                e.printStackTrace();
                            }
                            break;
                    }
                });
            }
            firstLoad = false;
        }
    }


    @Override
    public boolean onKeyUp(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // While the inline helper is showing, Back gives focus back to the info view and
                // hides the helper. Returning true keeps the base class from handling the key.
                if (inlineHelper != null && inlineHelper.isShowing()) {
                    inlineHelper.requestInfoFocus();
                    inlineHelper.hide();
                    return true;
                }
        }

        return super.onKeyUp(event);
    }
}
