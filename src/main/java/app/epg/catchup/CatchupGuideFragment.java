package app.epg.catchup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.widget.VerticalGridView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.browse.DetailPageSelectionEvent;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.connect.core.ui.LocalizedTextView;

import app.analytics.RemoteLogHub;
import app.animation.ContentSource;
import app.animation.R;
import app.animation.TvControllerFragment;
import app.browse.paging.BrowseHelper;
import app.browse.paging.DebouncedScrollListener;
import app.content.util.ContentUtils;
import d.a.a.a.b.epg.ChannelItem;
import app.epg.catchup.CatchupRowPresenter.CatchupViewHolder;
import app.image.RecyclerScroller;
import app.recording.KeyShortcutPresenter;
import app.recordings.InlineInfoController;
import d.a.a.a.b.analytics.Analytics;
import app.subscribe.TimeUtil;
import app.tv.cards.EmptyHolder;
import app.tv.mainmenu.UiFragmentInterface;
import app.tv.presenters.LazySpinnerPresenter;
import app.ui.epg.ProgramTilePresenter;

import java.util.HashMap;
import java.util.List;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ItemAlignmentFacet;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.RowPresenter;

/**
 * The catchup guide. Each row is a channel, showing that channel's past programs.
 */
public final class CatchupGuideFragment extends RowsSupportFragment {

    public static final String TAG = CatchupGuideFragment.class.getSimpleName();

    /**
     * Channel list to display.
     */
    public List<ChannelItem> channels;

    public ContentSource dataProvider;

    /**
     * Presenter for each row in the list.
     */
    public CatchupRowPresenter rowPresenter;
    /**
     * The adapter for displaying content.
     */
    public ArrayObjectAdapter rowsAdapter;
    public UiFragmentInterface recordingService;
    /**
     * Handler on the main thread.
     */
    public Handler mainHandler;

    /**
     * Controller for the info popup.
     */
    public InlineInfoController previewController;
    /**
     * The currently selected ContentData. Null if anything other than a tile is selected.
     */
    public ContentData selectedContent;
    /**
     * The last tile position selected within a row.
     */
    public int selectedRowPosition = -1;
    public boolean dataReady;
    public RecyclerScroller tileCache = new RecyclerScroller();

    public ChannelItem selectedChannel;

    /** Message shown when there are no programs. */
    public LocalizedTextView noProgramsText;
    /**
     * To fetch program data in batches.
     */
    public CatchupPager dataLoader;
    /**
     * To select appropriate presenters.
     */
    public ClassPresenterSelector presenterSelector;

    /**
     * Callback that restores the selected tile of a row once the row is loaded.
     */
    public final class RowSelectionListener implements CatchupPager.Callback {

        public boolean restoreRowPosition = true;

        @Override
        public void onNoChannels() {
            ((TvControllerFragment) dataProvider).hideSpinner();
            noProgramsText.setVisibility(View.VISIBLE);
        }

        /**
         * The pager still counts this batch as loading, so the next batch is asked for once the
         * current one has finished.
         */
        @Override
        public void onEmptyRow() {
            mainHandler.post(() -> dataLoader.maybeLoadNext(0));
        }

        /**
         * Only the first batch moves the focus: to the selected channel's row, then to the saved
         * tile in it. Later batches leave the focus where the user has put it.
         */
        @Override
        public void onRowsAdded() {
            ((TvControllerFragment) dataProvider).hideSpinner();
            noProgramsText.setVisibility(View.GONE);
            if (restoreRowPosition) {
                restoreRowPosition = false;
                focusChannel(null);
                onRowSelected(findSelectedRowIndex());
            }
        }

        public void onRowSelected(int position) {
            // The saved tile is applied only when the row's holder exists, but it is cleared
            // either way, so it is used at most once; -1 also lets the next refreshContent build a
            // new pager.
            CatchupViewHolder row = (CatchupViewHolder) findRowViewHolderByPosition(position);
            if (row != null) {
                row.getGridView().setSelectedPosition(selectedRowPosition);
            }
            // reset the selected tile.
            selectedRowPosition = -1;
        }
    }

    //**********
    //Overridden methods
    //**********

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyShortcutPresenter shortcutPresenter
                = new KeyShortcutPresenter(recordingService, dataProvider);
        // Setup runs only while rowPresenter is null, so presenterSelector is built here together
        // with it and nowhere else.
        if (rowPresenter == null) {
            rowPresenter = new CatchupRowPresenter();
            rowPresenter.setHeaderPresenter(null);
            // Alignment facet keyed to the catchup_row view.
            ItemAlignmentFacet alignmentFacet = new ItemAlignmentFacet();
            ItemAlignmentFacet.ItemAlignmentDef alignmentDef = new ItemAlignmentFacet.ItemAlignmentDef();
            alignmentDef.setItemAlignmentViewId(R.id.catchup_row);
            alignmentDef.setItemAlignmentOffsetPercent(50.0F);
            alignmentFacet.setAlignmentDefs(new ItemAlignmentFacet.ItemAlignmentDef[]{alignmentDef});
            // The facet map may not exist yet; create it before registering the alignment facet.
            rowPresenter.setFacet(ItemAlignmentFacet.class, alignmentFacet);
            rowPresenter.rows = (position, row) -> {
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE,
                        "Item selected: item position {}, row {}", position, row);
                // Any pending load for this row is dropped so the next load follows the newly
                // selected tile position.
                row.loader.cancel();
                row.loader.maybeLoadNext(position);
            };

            presenterSelector = new ClassPresenterSelector();

            ProgramTilePresenter shelfPresenter = new ProgramTilePresenter("recording");

            shelfPresenter.listener = shortcutPresenter;
            presenterSelector.addClassPresenter(ContentData.class, shelfPresenter);
            // The placeholder is sized to the catchup tile height so loading rows keep the height
            // of filled rows.
            presenterSelector.addClassPresenter(EmptyHolder.class, new LazySpinnerPresenter(
                    (int) (getResources().getDimension(R.dimen.tv_catchup_tile_height))));
        }

        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The message is added to the container, not to the fragment's own view, centred over it;
        // container must not be null here.
        noProgramsText = new LocalizedTextView(getContext());
        noProgramsText.setText(getResources().getText(R.string.no_programs_available_message));
        noProgramsText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        float textSize = getResources().getDimension(R.dimen.replay_no_programs_text_size);
        noProgramsText.setTextSize(textSize);
        noProgramsText.setFocusable(false);
        noProgramsText.setVisibility(View.GONE);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        container.addView(noProgramsText, params);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The image pipeline is shared, and the scroll listener below may have paused it; resume
        // it so images elsewhere keep loading.
        Fresco.getImagePipeline().resume();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding assumes the view and rowsAdapter exist; showing again reloads through
        // refreshContent.
        if (hidden) {
            if (previewController != null && previewController.isShowing()) {
                previewController.hide();
                previewController.reset();
            }
            rowsAdapter.clear();
            noProgramsText.setVisibility(View.GONE);
            ((TvControllerFragment) dataProvider).hideSpinner();
        } else {
            refreshContent();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This will kick off loading screen, if required.
        refreshContent();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dataLoader != null) {
            dataLoader.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        VerticalGridView grid = getVerticalGridView();
        if (grid != null) {
            grid.setPadding(grid.getPaddingLeft(), grid.getPaddingTop(), grid.getPaddingRight(), 0);
            grid.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            grid.setAnimateChildLayout(false);
            grid.addOnScrollListener(
                    new DebouncedScrollListener() {
                        @Override
                        public void onPageSettled(int firstLoadedRow) {
                            // Image loading is paused whenever the settled page starts past row 0
                            // and resumed at row 0.
                            if (firstLoadedRow != 0) {
                                Fresco.getImagePipeline().pause();
                            } else {
                                Fresco.getImagePipeline().resume();
                            }
                        }
                    });
        }

        // Created once and kept across view recreation.
        if (previewController == null) {
            CatchupRecordCallback listener = new CatchupRecordCallback(this);
            previewController = ContentUtils.newRowBinder(recordingService, dataProvider, listener);
        }

        setOnItemViewSelectedListener(
                new OnItemViewSelectedListener() {

                    /**
                     * The last row that had a selection event.
                     */
                    public int lastRow = -1;

                    @Override
                    public void onItemSelected(
                            androidx.leanback.widget.Presenter.ViewHolder iH,
                            Object item,
                            RowPresenter.ViewHolder renderer_viewholder,
                            androidx.leanback.widget.Row row) {
                        // Every row in rowsAdapter must be a ChannelRow, and dataLoader must
                        // already exist; onStart creates it through refreshContent.
                        androidx.leanback.widget.Row selectedRow = (androidx.leanback.widget.Row) row;
                        int row_pos = CatchupGuideFragment.this.getSelectedPosition();
                        // lastRow limits logging, loading and the channel update to actual row
                        // changes, not tile moves within a row.
                        if (lastRow != row_pos) {
                            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE,
                                    "Row selected: row position {}, row {}", row_pos, selectedRow);
                            dataLoader.maybeLoadNext(row_pos);
                            selectedChannel = ((ChannelRow) rowsAdapter.get(row_pos)).channel;
                        }
                        // update the popup controller.
                        if (iH != null) {
                            previewController.onFocusChanged();
                        }
                        // if it is tile, store the reference, we have a selection.
                        if (item instanceof ContentData) {
                            selectedContent = (ContentData) item;
                        } else {
                            selectedContent = null;
                        }
                        // The popup is moved only when the controller agrees the focused item is
                        // this content.
                        if (selectedContent != null
                                && iH != null
                                && previewController.matchesFocused(selectedContent)) {
                            previewController.select(
                                    ((CatchupViewHolder) renderer_viewholder).inlineContainer,
                                    selectedContent,
                                    iH.view);
                        }
                        lastRow = row_pos;
                        int position = ((CatchupViewHolder) renderer_viewholder).getSelectedPosition();
                        // Only positions above 0 are saved, so landing on the first tile keeps an
                        // earlier saved position.
                        if (position > 0) {
                            selectedRowPosition = position;
                        }
                    }
                });

        // A click saves the tile position, including 0, so the next refreshContent keeps the
        // current pager and rows instead of reloading them.
        setOnItemViewClickedListener((androidx.leanback.widget.BaseOnItemViewClickedListener) ((androidx.leanback.widget.OnItemViewClickedListener) (iH, item, rowViewHolder, row) -> {
            if (item instanceof ContentData) {
                ContentData content = (ContentData) item;
                RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE,
                        "view clicked item == {} ", item);
                CatchupViewHolder viewHolder = (CatchupViewHolder) rowViewHolder;
                selectedRowPosition = viewHolder.getSelectedPosition();
                previewController.select(viewHolder.inlineContainer, content, iH.view);
                // analytics.
                Integer index = rowsAdapter.indexOf(row);
                Analytics.initAnalyticsEventWithContent(
                        "", "", index, "", "", content, "guide");
                Analytics.trackContentTile(content);

                Analytics.trackDetailPageSelected();
                NavigationInfo navigationInfo = RemoteLogHub.getInstance().navigationInfo;
                int rowIndex = rowsAdapter.indexOf(row);
                // Reset first so fields from an earlier tile do not carry over into this
                // selection.
                navigationInfo.resetNavigationInfo();
                navigationInfo.SelectedIndex =
                        String.valueOf(rowIndex);
                navigationInfo.TileType = NavigationInfo.getTileType(content);
                navigationInfo.TileName = content.title;
                navigationInfo.CatalogSection = "guide";
                RemoteLogHub.getInstance().contentInfo.fillTileSelectedContentInfo(content);
                RemoteLogHub.getInstance().contentInfo.ReferrerCategory =
                        ContentInfo.ReferrerCategoryType.CATCHUP_EPG.mValue;
                RemoteLogHub.getInstance().contentInfo.ReferrerModuleID =
                        "No Module (EPG)";
                RemoteLogHub logHub = RemoteLogHub.getInstance();
                // The event carries no data here; it is sent only after the shared navigation and
                // content info are filled.
                DetailPageSelectionEvent event = new DetailPageSelectionEvent();
                logHub.eventBus.detailPageSelections.onNext(event);
            }
        }));
    }

    /**
     * Get the index in rowsAdapter of the row we want to focus on. We match based on channel number
     * or channel id. Without an exact number match, the row before the first higher channel number
     * is used.
     *
     * @return index of the selected row. If no valid index return the last row in row set.
     */
    public final int findSelectedRowIndex() {
        // set default value, to be last row.
        int index = rowsAdapter.size() - 1;
        // Rows are expected in ascending channel number. With rows 5, 7, 9: selecting 8 gives
        // index 1 (channel 7), 3 gives 0, and 12 gives the default 2. An empty adapter gives -1.
        for (int i = 0; i < rowsAdapter.size(); ++i) {
            ChannelRow row = (ChannelRow) rowsAdapter.get(i);
            // selectedChannel must not be null; a number of -1 switches to matching by id.
            long selectionNumber = selectedChannel.channelNumber;
            if (selectionNumber != -1) {
                long rowChannelNumber = row.channel.channelNumber;
                if (rowChannelNumber == selectionNumber) {
                    return i;
                } else if (rowChannelNumber > selectionNumber) {
                    // we are past the necessary one return the ones above it.
                    return Math.max(0, i - 1);
                }
            } else if (row.channel.id.equals(selectedChannel.id)) {
                // we have an exact match.
                return i;
            }
        }
        return index;
    }

    /**
     * Hides the info popup if it is showing.
     */
    public final void hidePreview() {
        // Requires previewController, which is created in onViewCreated.
        if (previewController.isShowing()) {
            previewController.hide();
            previewController.reset();
        }
    }

    /**
     * Focuses the row of the given channel.
     *
     * @param currentChannel channel to focus on.
     */
    public void selectChannel(ChannelItem currentChannel) {
        focusChannel(currentChannel);
    }

    /**
     * Refresh the displayed content.
     */
    public final void refreshContent() {
        // The adapter is created once, after item animation on the row presenter is turned off.
        if (rowsAdapter == null) {
            BrowseHelper.disableItemAnimation(rowPresenter);

            rowsAdapter = new ArrayObjectAdapter(rowPresenter);
            setAdapter(rowsAdapter);
        }
        // A new pager is built from channels, the current server time and selectedChannel whenever
        // no tile position is saved, and loading restarts from row 0.
        if (dataLoader == null || selectedRowPosition == -1) {
            // only show spinner at the start, but if select position != -1
            // it means we have just selected replay event, so no need to show spinner
            ((TvControllerFragment) dataProvider).showSpinner();
            dataLoader = new CatchupPager(getContext(),
                    channels,
                    TimeUtil.serverNowSeconds(),
                    rowsAdapter,
                    selectedChannel,
                    presenterSelector,
                    new RowSelectionListener());
            dataLoader.maybeLoadNext(0);
        } else {
            ((TvControllerFragment) dataProvider).hideSpinner();
        }
    }

    /**
     * Focus on the channel, set selectedChannel as well. A null channel keeps the current one.
     *
     * @param channel to focus on
     */
    public final void focusChannel(ChannelItem channel) {
        // A null channel keeps the current one; at least one of them must be set, or the row
        // search fails.
        if (channel != null) {
            selectedChannel = channel;
        }
        int row = findSelectedRowIndex();
        VerticalGridView grid = getVerticalGridView();
        if (grid != null) {
            grid.requestFocus();
            grid.setSelectedPosition(row);
            // The row's holder may not exist yet; then only the row is focused, not its first
            // tile.
            CatchupViewHolder holder = (CatchupViewHolder) findRowViewHolderByPosition(row);
            if (holder != null) {
                holder.getGridView().setSelectedPosition(0);
            }
        }
    }

    public static void logLoadError(Throwable t) {
        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR,
                "Error while loading required channel: {}", t);
    }
}
