/*
 * Builds a series or episode details page as rows in a sparse adapter with fixed slot keys: the
 * info item at 0, the seasons row at 1, episodes at 2, upcoming episodes at 3, related content at
 * 4 and a loading placeholder at 5. onCreate links an EpisodePresenter to a SeasonLoader.
 * onCreateView registers this fragment as the presenter's view and builds the card and row
 * presenters that the selector uses later. onViewCreated starts loading when the adapter is empty.
 * The EpisodeView overrides each fill or clear their slot. bindContent records the loaded content
 * and sends details analytics once per load, gated by loadInProgress.
 */
package app.shows.browse;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.browse.DetailPageSelectionEvent;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.rest.RestUtil;
import com.symerex.client.util.NetworkUtil;

import app.analytics.RemoteLogHub;
import app.animation.ContentSource;
import app.animation.DimenIds;
import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.base.AppLog;
import app.browse.paging.BrowseHelper;
import app.content.dictionary.Dictionary;
import app.content.util.ContentUtils;
import app.content2.MovieLoader;
import app.content2.SeasonSource;
import app.content2.SeriesEpisodes;
import app.content2.DalnoVikLoader;
import app.di.AppComponent;
import app.episodes.EpisodePresenter;
import app.episodes.EpisodeView;
import app.episodes.SeasonLoader;
import app.error.ErrorAlert;
import app.error.code.ErrorCodeBuilder;
import app.image.ChannelLogoLoader;
import app.recording.KeyShortcutPresenter;
import app.recordings.ContentRow;
import d.a.a.a.b.tiles.SeasonSummary;
import app.track.model.StringUtils;
import app.tv.cards.EpisodeInfoPresenter;
import app.tv.cards.InfoLayoutMarker;
import app.tv.cards.SeriesInfoPresenter;
import app.tv.cards.TextHeaderPresenter;
import app.tv.cards.TileCardPresenter;
import app.tv.mainmenu.BaseFragment;
import app.tv.presenters.CardConfig;
import app.tv.presenters.CardViewPool;
import app.tv.presenters.ContentCardPresenter;
import app.tv.presenters.EmptyHolder;
import app.tv.presenters.GridRowPresenter;
import app.tv.presenters.PlaceholderPresenter;
import app.ui.details.DetailsFragment;
import app.ui.inline.ContentItem;

import java.util.List;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.SparseArrayObjectAdapter;

/**
 * Details page for a series: the series or episode info, the seasons row,
 * the episodes, the upcoming episodes and the related content.
 */
public class DetailsSeriesEpisodeFragment extends DetailsFragment
        implements EpisodeView, TextHeaderPresenter.HeaderListener, InfoLayoutMarker {

    /**
     * These are keys into the SparseArrayObjectAdapter, not screen positions. Rows appear in key
     * order and absent keys take no position, so a key matches the selected position only while
     * every lower key is filled. Slot 1 holds the seasons row.
     */
    private static final int TOP_SCREEN_IDX = 0;
    private static final int RECENTLY_WATCHED_IDX = 1;
    private static final int EPISODES_IDX = 2;
    private static final int UPCOMING_IDX = 3;
    private static final int RELATED_IDX = 4;
    private static final int SPINNER = 5;
    /**
     * Placeholder that navigateToRow puts in the last slot. PlaceholderPresenter draws it.
     */
    public EmptyHolder loadingRow = new EmptyHolder();
    public KeyShortcutPresenter cardPresenter;
    /**
     * Resolved when the fragment is constructed; the cast needs AppManager.appComponent to be a
     * RestClientComponent.
     */
    public Dictionary strings = ((AppComponent.RestClientComponent) AppManager.appComponent).getClientDictionary();
    /**
     * Set by loadContent just before loadPage and cleared by the first non-null bindContent, so
     * the logging there runs once per load.
     */
    public boolean loadInProgress;
    public TextHeaderPresenter episodeLoader;
    public TileCardPresenter detailsPresenter;
    public GridRowPresenter episodePresenter;
    public EpisodePresenter seriesLoader;
    public DetailsRow seriesRow;
    public DetailsRow upcomingRow;
    public ListRow seasonsRow;
    public SparseArrayObjectAdapter rowsAdapter2;
    /**
     * Built in onCreate from the fragment's reference fields. Its pageLoader and seriesLoader are
     * read by onRecordingDeleted and resolveContent, and either may be null.
     */
    public SeasonLoader seriesData;
    /**
     * Set only while it is still empty, so later updates to the seasons keep the first season that
     * was chosen.
     */
    public String selectedSeasonName;
    /**
     * The last non-null content handed to bindContent; unlike content it is never cleared.
     */
    public ContentData selectedContent;

    @Override
    public void onRecordingDeleted() {
        // Reloads only while the info row at position 0 is selected, and only when the page loader
        // already holds content.
        if (rowsFragment.getSelectedPosition() == TOP_SCREEN_IDX) {
            // Reload the page content when the top row is selected
            ContentData currentSeries = null;
            if (seriesData.pageLoader != null) {
                currentSeries = seriesData.pageLoader.content;
            }
            if (currentSeries != null) {
                seriesLoader.loadContent(currentSeries);
            }
        }
        if (inlineHelper.isShowing()) {
            // An inline view that is showing is also asked to refresh, whichever row is selected.
            inlineHelper.scheduleInject();
        }
    }

    @Override
    public ObjectAdapter createAdapter() {
        PresenterSelector rowPresenters = createPresenterSelector();
        // Animations are turned off on the selector before the adapter is made, so every row
        // created through it is affected.
        BrowseHelper.disableRowAnimations(rowPresenters);
        rowsAdapter2 = new SparseArrayObjectAdapter(rowPresenters);
        return rowsAdapter2;
    }

    @Override
    public PresenterSelector createPresenterSelector() {
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        // Maps each row item class to its presenter: series items from showSeries, episode or
        // program items from showPage, DetailsRow for episodes and upcoming, plain ListRow for the
        // seasons row. episodePresenter is assigned in onCreateView, so the selector only holds it
        // when built after that.
        presenterSelector.addClassPresenter(DalnoVikLoader.class,
                new SeriesInfoPresenter(((UiFlowNavigator) uiFragmentInterface).activity,
                        overlay, actionListener, false));
        presenterSelector.addClassPresenter(MovieLoader.class,
                new EpisodeInfoPresenter(((UiFlowNavigator) uiFragmentInterface).activity,
                        overlay, actionListener, false));
        presenterSelector.addClassPresenter(DetailsRow.class, episodePresenter);
        // Focus zoom factor 0 with the focus dimmer off, so the seasons row neither scales nor
        // dims cards.
        presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter(0, false));

        int cardSpace =
                getContext().getResources().getDimensionPixelSize(DimenIds.poster_row_margin);
        // A separate GridRowPresenter for CardViewPool items, with card spacing taken from
        // poster_row_margin.
        GridRowPresenter grid = new GridRowPresenter();
        grid.horizontalSpacing = cardSpace;
        presenterSelector.addClassPresenter(CardViewPool.class, grid);

        presenterSelector.addClassPresenter(EmptyHolder.class, new PlaceholderPresenter());
        return presenterSelector;
    }

    @Override
    public ContentRow createAdapterHelper() {
        return new ContentRow() {
            @Override
            public void bindContent(ContentData data) {
                // Opens the page for the chosen tile through the navigator, then records the row
                // and tile positions and the content for analytics.
                Bundle args = new Bundle();

                String logoPath = ChannelLogoLoader
                        .findLogoUrl(data, DetailsSeriesEpisodeFragment.this.network);
                // The network logo argument is added only when a logo URL is found for this
                // content.
                if (logoPath != null) {
                    args.putString("network", logoPath);
                }

                BaseFragment fragment =
                        ((UiFlowNavigator) uiFragmentInterface).createFragment(data, args);

                ((UiFlowNavigator) uiFragmentInterface).replaceUIFragment(fragment);

                ListRow row = selectedRow;
                // Positions come from the currently selected row. The sparse adapter's indexOf
                // gives -1 when that row is not in the adapter.
                int itemPosition = BrowseHelper.indexOfItem(data, row);
                int rowPosition =
                        rowsAdapter2.indexOf(row);
                AppLog.logTileSelection("", "", null, "", "", data,
                        data.title, "", "", "", String.valueOf(rowPosition),
                        String.valueOf(itemPosition));

                // Navigation info is reset first, then refilled with this tile's type, name and
                // position.
                RemoteLogHub.getInstance().navigationInfo.resetNavigationInfo();
                RemoteLogHub.getInstance().navigationInfo.TileType =
                        NavigationInfo.getTileType(data);
                RemoteLogHub.getInstance().navigationInfo.TileName = data.title;
                RemoteLogHub.getInstance().navigationInfo.ItemPosition =
                        String.valueOf(itemPosition);

                AppLog.logTileContent(data);

                RemoteLogHub.getInstance().contentInfo.fillTileSelectedContentInfo(data);
                // Tiles from the related-content source also get the recommendation label.
                if (data.dataSourceType == ContentDataSource.Type.RELATED_CONTENT) {
                    RemoteLogHub.getInstance().contentInfo
                            .update(data, "Recommendation Tile");
                }
                //UPDATE
                AppLog.sendUpdate();
                // The referrer category and module are set to related content for every tile,
                // whatever its source type.
                RemoteLogHub.getInstance().contentInfo.ReferrerCategory =
                        ContentInfo.ReferrerCategoryType.RELATED_CONTENT.mValue;
                RemoteLogHub.getInstance().contentInfo.ReferrerModuleID =
                        "No Module (Related Content)";

                // Report the detail page selection.
                RemoteLogHub hub = RemoteLogHub.getInstance();
                DetailPageSelectionEvent event = new DetailPageSelectionEvent();
                // The selection event is pushed to the shared event bus subject.
                hub.eventBus.events.onNext(event);
            }

            public androidx.leanback.app.RowsSupportFragment getRowsFragment() {
                return rowsFragment;
            }

            @Override
            public androidx.leanback.app.RowsSupportFragment get() {
                return rowsFragment;
            }

            @Override
            public void release() {
                // Rebinds every card of the episodes and upcoming rows by reporting their whole
                // range changed; for example, 8 episodes gives range 0 to 7. A cleared row is null
                // and skipped.
                if (seriesRow != null) {
                    ObjectAdapter list = seriesRow.getAdapter();
                    int episodeCount = list.size();
                    list.notifyItemRangeChanged(0, episodeCount);
                }
                if (upcomingRow != null) {
                    ObjectAdapter list = upcomingRow.getAdapter();
                    int itemCount = list.size();
                    list.notifyItemRangeChanged(0, itemCount);
                }
            }
        };
    }

    public final void loadContent() {
        // Without a network, only the error dialog is shown and loadInProgress is left as it was.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            RemoteLogHub.getInstance().log("NET003DEBUG",
                       EventConstants.LogLevel.DEBUG,
                       "DetailsSeriesEpisodeFragment initData() network not available",
                       new Object[0]);
            showNetworkErrorDialog("DetailsSeriesEpisodeFragment: no network available");
        } else {
            // Marked before loadPage, so bindContent can tell that the content it receives comes
            // from this load.
            loadInProgress = true;
            seriesLoader.loadPage();
            ((TvControllerFragment) controller).showSpinner();
        }
    }

    /**
     * A separate row type, so ClassPresenterSelector matches it exactly and sends it to
     * episodePresenter instead of ListRowPresenter.
     */
    public class DetailsRow extends ListRow {
        public DetailsRow(ObjectAdapter a) {
            super(a);
        }
    }

    @Override
    public void showEpisodes(SeriesEpisodes episodes) {
        // Build and add the episodes row
        if (!StringUtils.hasItems(episodes.playableEpisodes)) {
            // Cleared rows also drop their reference, so release skips them.
            seriesRow = null;
            rowsAdapter2.clear(EPISODES_IDX);
        } else {
            // fill a content row with the media items
            ArrayObjectAdapter episodesAdapter =
                    new ArrayObjectAdapter(detailsPresenter);
            // The episodes are inserted in list order starting at index 0.
            episodesAdapter.addAll(0, episodes.playableEpisodes);
            // add the details row as an item of the rows adapter
            seriesRow = new DetailsRow(episodesAdapter);
            rowsAdapter2.set(EPISODES_IDX,
                    seriesRow);
        }

        // Build and add the upcoming row
        if (!StringUtils.hasItems(episodes.upcomingEpisodes)) {
            rowsAdapter2.clear(UPCOMING_IDX);
            upcomingRow = null;
        } else {
            ArrayObjectAdapter upcomingAdapter =
                    new ArrayObjectAdapter(detailsPresenter);
            upcomingAdapter.addAll(0, episodes.upcomingEpisodes);
            // add the details row as an item of the rows adapter
            upcomingRow = new DetailsRow(upcomingAdapter);
            // Only the upcoming row gets a header. Its spoken description is the title joined with
            // the accessibility heading word.
            Dictionary dictionary = ((AppComponent.RestClientComponent) AppManager.appComponent).getClientDictionary();
            String title = dictionary.getString(StringIds.upcoming_episodes_title);
            HeaderItem header = new HeaderItem(title);
            header.setContentDescription(StringUtils.join(new CharSequence[]{title,
                    dictionary.getString(StringIds.accessibility_heading)}));
            Row row = upcomingRow;
            row.setHeaderItem(header);
            rowsAdapter2.set(UPCOMING_IDX, row);
        }
    }

    @Override
    public void showLoadError(Throwable cause) {
        Integer diagnosticCode = RestUtil.diagnosticCode(cause);
        String diagnosticMsg;
        // With no diagnostic code the alert title is empty; otherwise a NET-prefixed code is built
        // from the status and the cause.
        if (diagnosticCode == null) {
            diagnosticMsg = "";
        } else {
            ErrorCodeBuilder codeBuilder = new ErrorCodeBuilder("NET");
            codeBuilder.httpStatus = diagnosticCode;
            codeBuilder.withError(cause);
            diagnosticMsg = codeBuilder.build();
        }
        ErrorAlert.Builder alert =
                new ErrorAlert.Builder(" error: " + cause)
                        .setTitle(diagnosticMsg);
        alert.setRetryListener(new ErrorAlert.RetryListener() {
            @Override
            public void onRetry() {
                // Retry empties every slot and calls loadPage directly, without loadContent's
                // network check or its loadInProgress flag.
                rowsAdapter2.clear();
                seriesLoader.loadPage();
            }

            @Override
            public void onCancel() {
                // Cancel leaves the page by popping the navigator, if one is attached.
                if (uiFragmentInterface != null) {
                    ((UiFlowNavigator) uiFragmentInterface).doPop(true);
                }
            }
        });
        alert.cause = cause;
        alert.setContext(getContext());
        alert.show(getActivity());
    }

    @Override
    public void onControlsVisibilityChanged(boolean visible) {
        // Any change in controls visibility, shown or hidden, clears all slots and runs
        // loadContent again.
        rowsAdapter2.clear();
        loadContent();
    }

    @Override
    public ContentData resolveContent(ContentData content) {
        // An episode resolves to its series when the season loader already has one. For example,
        // an EPISODE with series loaded returns that series; every other type is returned
        // unchanged.
        if (content.contentType == ContentData.ContentType.EPISODE) {
            ContentData seriesContent = (seriesData.seriesLoader != null)
                    ? seriesData.seriesLoader.series : null;
            if (seriesContent != null) {
                content = seriesContent;
            }
        }
        return content;
    }

    public final void bindContent(ContentData newContent) {
        // content follows every call, including null, while selectedContent only takes non-null
        // values.
        content = newContent;
        if (newContent != null) {
            selectedContent = newContent;
            if (loadInProgress) {
                loadInProgress = false;
                String downloadInfo = "";
                AppLog.logDetailsContent(selectedContent);
                RemoteLogHub.getInstance().contentInfo.update(selectedContent, "");
                // Recording analytics need fragment arguments. recordingID is null when that
                // argument is absent.
                if (getArguments() != null) {
                    String recordingID = getArguments().getString("recordingid");
                    // Recording types take precedence over a catchup recordingtype. Any other case
                    // logs an empty downloadInfo.
                    if (contentType == ContentData.Type.INDIVIDUAL_RECORDING
                            || contentType == ContentData.Type.SERIES_RECORDING) {
                        downloadInfo = "recording";
                    } else if ("catchup"
                            .equals(getArguments().getString("recordingtype"))) {
                        downloadInfo = "catchup";
                    }
                    AppLog.logRecordingInfo(recordingID, false, downloadInfo, "");
                    RemoteLogHub.getInstance().contentInfo
                            .update(recordingID, false, downloadInfo, "NA", "");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        seriesLoader = new EpisodePresenter();
        // Built after super.onCreate, so it reads the reference fields as they are at that point.
        seriesData = new SeasonLoader(refId, refType, sharedId, network);

        seriesLoader.loader = seriesData;
        // Shared card shortcut presenter handed to the episode tile presenter in onCreateView.
        cardPresenter = new KeyShortcutPresenter(uiFragmentInterface, controller);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment as the presenter's view. It is set here, so results can only be
        // shown once the view is being created.
        seriesLoader.view = this;
        episodeLoader = new TextHeaderPresenter(strings);
        episodeLoader.headerListener = this;
        episodeLoader.headerCallback = this;

        detailsPresenter = new TileCardPresenter(cardPresenter);
        detailsPresenter.rowItemEventListener = this;

        // Must exist before createPresenterSelector runs, because the selector stores this
        // instance for DetailsRow.
        episodePresenter = new GridRowPresenter();
        episodePresenter.horizontalSpacing =
                getResources().getDimensionPixelSize(DimenIds.poster_row_margin);

        return inflater.inflate(LayoutIds.tv_simple_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A non-empty adapter, for example when the view is recreated, keeps its rows and no new
        // load starts.
        if (rowsAdapter2.size() == 0) {
            loadContent();
        }
    }

    @Override
    public boolean onKeyUp(KeyEvent event) {
        // Back first closes a showing inline view and consumes the key; otherwise the superclass
        // handles it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && inlineHelper.isShowing()) {
            inlineHelper.onFocusChanged();
            inlineHelper.hide();
            return true;
        }

        return super.onKeyUp(event);
    }

    @Override
    public String getScreenName() {
        // Program and series-recording types report Program Details; every other type reports
        // Series Details.
        if (contentType == ContentData.Type.PROGRAM || contentType == ContentData.Type.SERIES_RECORDING) {
            return "Program Details";
        }
        return "Series Details";
    }

    @Override
    public boolean onPlaybackKey(KeyEvent event) {
        // With exactly one season, a press of DOWN at position 0 jumps to position 2. A press of
        // UP at the episodes position jumps back to 0, except while the inline view is showing.
        // Both are handled only on ACTION_DOWN.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (seasonsRow != null) &&
                (seasonsRow.getAdapter().size() == 1)) {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) &&
                    (rowsFragment.getSelectedPosition() == TOP_SCREEN_IDX)) {
                rowsFragment.setSelectedPosition(2, true);
                return true;
            } else if ((!inlineHelper.isShowing()) &&
                    (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) &&
                    (rowsFragment.getSelectedPosition() == EPISODES_IDX)) {
                rowsFragment.setSelectedPosition(0, true);
                return true;
            }
        }
        // Example: slots 0, 1, 2 and 5 filled gives 4 rows, so DOWN at position 2 is consumed and
        // focus never reaches the placeholder at position 3. This check applies to every key
        // action.
        int numRows = rowsAdapter2.size();
        if ((rowsFragment.getSelectedPosition() == (numRows - 2)) &&
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true;
        }

        // Other keys go to the superclass, and this method returns false whatever the superclass
        // does.
        super.onPlaybackKey(event);

        return false;
    }

    @Override
    public void showSeries(DalnoVikLoader newItem) {
        // The info row and placeholder are placed before bindContent runs with the series content.
        navigateToRow(newItem);
        bindContent(newItem.series);
    }

    public final void navigateToRow(ContentItem newItem) {
        //hide the spinner
        ContentSource controller = this.controller;
        if (controller != null) {
            TvControllerFragment fragment = (TvControllerFragment) controller;
            fragment.hideSpinner();
        }

        // Setting a key replaces whatever item was at that slot, so a later info result replaces
        // the earlier one.
        rowsAdapter2.set(TOP_SCREEN_IDX, newItem);
        rowsAdapter2.set(SPINNER, loadingRow);
    }

    @Override
    public void showPage(MovieLoader newItem) {
        navigateToRow(newItem);
        bindContent(newItem.content);
    }

    @Override
    public void showSeasonEpisodes(SeasonSource seasonsData, SeriesEpisodes newItem) {
        final List<SeasonSummary> seasons = seasonsData.getSeasons();
        // The seasons row is rebuilt only when this result has playable or upcoming episodes.
        // Slots 2 and 3 are cleared in every case.
        if (StringUtils.hasItems(newItem.playableEpisodes) ||
                StringUtils.hasItems(newItem.upcomingEpisodes)) {
            // Display the seasonal episodes (including "Full Episodes")...
            TextHeaderPresenter seasonalPresenter = episodeLoader;
            ArrayObjectAdapter seasonsRowAdapter =
                    new ArrayObjectAdapter(
                            seasonalPresenter);

            if (StringUtils.hasItems(seasons)) {
                for (SeasonSummary season : seasons) {
                    // Seasons with an empty name are renamed in place to the full-episodes title,
                    // which changes the objects returned by seasonsData.
                    if (season.name.isEmpty()) {
                        season.name = strings.getString(StringIds.full_episodes_title);
                    }
                    seasonsRowAdapter.add(seasonsRowAdapter.size(), season);
                }
            } else {
                // With no seasons, one entry is added with the full-episodes title, 0 and false.
                seasonsRowAdapter.add(seasonsRowAdapter.size(),
                        new SeasonSummary(strings.getString(StringIds.full_episodes_title), 0,
                                false));
            }
            seasonsRow = new ListRow(seasonsRowAdapter);
            rowsAdapter2.set(RECENTLY_WATCHED_IDX, seasonsRow);
            // configure the first season/episodes to be selected...
            if (StringUtils.isNotEmpty(seasons) && StringUtils.isEmpty(selectedSeasonName)) {
                // Only the first season's name is stored, and only when no season is selected yet.
                selectedSeasonName = seasons.get(0).name;
            }
        }
        rowsAdapter2.clear(EPISODES_IDX);
        rowsAdapter2.clear(UPCOMING_IDX);
    }

    @Override
    public void showRelated(List<ContentData> relatedContent) {
        if (StringUtils.isNotEmpty(relatedContent)) {
            // Each call builds a new card config and shortcut presenter for the related row. An
            // empty result clears slot 4.
            CardConfig cardSettings = new CardConfig(2);
            cardSettings.setRecordButtonPresenter(new KeyShortcutPresenter(uiFragmentInterface, controller));
            ContentCardPresenter cardPresenter1 = new ContentCardPresenter(cardSettings);
            rowsAdapter2.set(RELATED_IDX,
                    ContentUtils.createRecommendationRow(relatedContent, cardPresenter1));
        } else {
            rowsAdapter2.clear(RELATED_IDX);
        }
    }

    @Override
    public void showContent(ContentData content) {
    }
}
