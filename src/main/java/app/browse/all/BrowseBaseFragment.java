/*
 * Loads one content list from a subclass-supplied data source, cuts it into rows of equal width
 * and shows them in a child DetailsFragment, with an inline info overlay for the selected card.
 * onCreate builds the presenters and adapters and starts loadData2, onCreateView creates
 * selectionManager, and onViewCreated attaches the DetailsFragment bound to rowAdapter. The first
 * page is split by populateRows; later pages are added by a BrowseDataLoader that shares
 * contentItems, rowAdapter and the static columnCount. Clicks and selections go through
 * selectionManager, whose BrowseAllItemCallback calls back into this fragment to open details and
 * report analytics.
 */
package app.browse.all;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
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
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.browse.paging.BrowseHelper;
import app.content.model.DataSourceBinding;
import app.content.util.ContentUtils;
import app.content.dictionary.Dictionary;
import d.a.a.a.b.analytics.Analytics;
import app.image.RecyclerScroller;
import app.error.ErrorAlert;
import app.error.code.ErrorCodeBuilder;
import app.recording.KeyShortcutPresenter;
import app.recordings.InlineInfoController;
import app.track.model.StringUtils;
import app.tv.mainmenu.BaseFragment;
import app.tv.mainmenu.UiFragmentInterface;
import app.tv.presenters.CardConfig;
import app.tv.presenters.ContentCardPresenter;
import app.tv.presenters.GridRowPresenter;
import app.ui.inline.TextState;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import rx.schedulers.Schedulers;

/**
 * Browse base implementation for all fragments in the BrowseAll group
 *
 */
public abstract class BrowseBaseFragment extends BaseFragment implements OnItemViewClickedListener, OnItemViewSelectedListener {
    public static final String TAG4 = BrowseBaseFragment.class.getSimpleName();

    /**
     * Static, so every instance and BrowseDataLoader share one value; it stays 0 until
     * populateRows computes it from the screen and card widths.
     */
    public static int columnCount = 0;
    public BrowseDataLoader pager;
    public ArrayObjectAdapter rowAdapter = null;
    public Presenter dataAdapter;
    public GridRowPresenter gridAdapter;
    public DataSourceBinding dataSourceConfig;
    public DetailsFragment contentFragment;
    public TextView noResultsView;
    public Subscription loadSubscription;
    /**
     * Applied to the data source on each loadData2 call before the request is made.
     */
    public int pageSize = 100;
    public String referrer;
    /**
     * Every loaded item in display order; rows are slices of this list, and the pager appends
     * later pages to this same list object.
     */
    public List<ContentData> contentItems;
    /**
     * Last row reported by onItemSelected; BrowseAllItemCallback.release hands it back to
     * selectionManager.bindInfo.
     */
    public ListRow selectedRow;
    public InlineInfoController selectionManager;

    public RecyclerScroller keyRepeater = new RecyclerScroller();

    public abstract String getScreenName2();

    public abstract DataSourceBinding createContentSource();

    public abstract ContentInfo.ReferrerCategoryType getReferrerCategory();

    /**
     * The value chooses the card width in populateRows (1 landscape, 2 poster, 5 logo, 7 card,
     * anything else landscape) and whether cards show a title.
     */
    public int getColumnCount() {
        return 2;
    }

    /**
     * Titles are shown only for column count values 2 and 5, so the default of 2 gives titled
     * cards.
     */
    public Presenter createCardRowPresenter() {
        CardConfig config = new CardConfig(getColumnCount());
        config.setRecordButtonPresenter(new KeyShortcutPresenter(uiFragmentInterface, controller));
        int type = getColumnCount();
        if (type == 2 || type == 5) {
            config.showTitle = true;
        }

        ContentCardPresenter presenter = new ContentCardPresenter(config);
        BrowseHelper.disableItemAnimation(presenter);
        return presenter;
    }

    /**
     * The overlay is refreshed only while it is open; a closed overlay is left alone.
     */
    @Override
    public void onRecordingDeleted() {
        if(selectionManager.isShowing()) {
            selectionManager.scheduleInject();
        }
    }

    @Override
    public void onControlsVisibilityChanged(boolean shown) {
        if (selectionManager.isShowing()) {
            selectionManager.scheduleInject();
        }
    }

    /**
     * Back is consumed only when the overlay is open, otherwise it goes to the base class; page up
     * and page down are always consumed and close any overlay before jumping to the first or last
     * row.
     */
    @Override
    public boolean onKeyUp(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (selectionManager != null && selectionManager.isShowing()) {
                closeOverlay();
                return true;
            }
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            closeOverlay();
            keyRepeater.scrollToTop(contentFragment.getRowsSupportFragment().getVerticalGridView());
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            closeOverlay();
            keyRepeater.scrollToBottom(contentFragment.getRowsSupportFragment().getVerticalGridView());
            return true;
        }
        return super.onKeyUp(event);
    }

    public String getEmptyStateText() {
        return Dictionary.getInstance().getString(StringIds.full_tv_empty_state_text);
    }

    /**
     * Focus is moved to the info before hiding; the call does nothing when the overlay is missing
     * or already hidden.
     */
    public final void closeOverlay() {
        if (this.selectionManager != null && this.selectionManager.isShowing()) {
            this.selectionManager.requestInfoFocus();
            this.selectionManager.hide();
        }
    }

    /**
     * Builds the binding on first use; if createContentSource returns null nothing is requested
     * and no spinner is shown. Any earlier request is cancelled first, so a retry never delivers
     * two first pages. The whole first page is gathered into a list on the io scheduler and
     * handled on the main thread.
     */
    public void loadData2() {
        if (dataSourceConfig == null) {
            dataSourceConfig = createContentSource();
        }

        if (dataSourceConfig != null) {
            ContentDataSource<?> dataSource = dataSourceConfig.dataSource;
            Object dataKey = dataSourceConfig.data;
            dataSource.setPageSize(pageSize);

            setPlaying(true);
            if (loadSubscription != null) {
                loadSubscription.unsubscribe();
                loadSubscription = null;
            }

            loadSubscription = dataSource.request(dataKey)
                    .toList().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ds -> {
                        setPlaying(false);
                        populateRows(ds);
                        // The pager is made only after populateRows, so columnCount is already set
                        // and the pager shares the same contentItems and rowAdapter.
                        pager = new BrowseDataLoader(dataSourceConfig.dataSource, dataSourceConfig.data, rowAdapter, this, contentItems, dataAdapter);
                    }, error -> {
                        RemoteLogHub.getInstance().log(TAG4, EventConstants.LogLevel.ERROR,
                                "Error occurs during loadData() : {}", new Object[]{error});
                        setPlaying(false);
                        RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG,
                                "error occurred during loadData (BrowseBaseFragment): {} - network available: {}",
                                new Object[]{error, NetworkUtil.isNetworkAvailable(getContext())});
                        showLoadError(error);
                    });
        }
    }

    /**
     * The empty-state text is both shown and announced for accessibility after a one second delay.
     */
    public void showNoResults() {
        noResultsView.setVisibility(View.VISIBLE);
        AppManager.coreManager.getAccessibilityHelper()
                .announceDelayed(getEmptyStateText(), 1000L);
    }

    /**
     * The title stays empty unless RestUtil finds a diagnostic code, which becomes the HTTP status
     * of a "NET" error code. Retry repeats loadData2; cancel pops this fragment off the UI flow.
     */
    public void showLoadError(final Throwable error) {
        String title = "";
        Integer diagnosticCode = RestUtil.diagnosticCode(error);
        if (diagnosticCode != null) {
            ErrorCodeBuilder codeBuilder = new ErrorCodeBuilder("NET");
            codeBuilder.httpStatus = diagnosticCode;
            codeBuilder.withError(error);
            title = codeBuilder.build();
        }

        ErrorAlert.Builder alertBuilder = new ErrorAlert.Builder("BrowseBaseFragment loadData error: " + error)
                .setTitle(title);
        alertBuilder.setRetryListener(new ErrorAlert.RetryListener() {
                    @Override
                    public void onRetry() {
                        loadData2();
                    }

                    @Override
                    public void onCancel() {
                        ((UiFlowNavigator) uiFragmentInterface).doPop(true);
                    }
                });
        alertBuilder.cause = error;
        alertBuilder.setContext(getContext());
        alertBuilder.show(getActivity());
    }

    /**
     * The first request starts here, before any view exists; its result arrives later on the main
     * thread and fills rowAdapter, which onViewCreated binds to the rows fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isInitialized = true;
        contentItems = new ArrayList<>();
        gridAdapter = new GridRowPresenter(new RecyclerView.RecycledViewPool());
        gridAdapter.horizontalSpacing = getResources().getDimensionPixelSize(DimenIds.browse_all_poster_row_margin);
        gridAdapter.negativeTopPadding = DimenIds.tv_inline_negative_top_padding_browse_all;
        gridAdapter.numRows = 20;
        BrowseHelper.disableItemAnimation(gridAdapter);
        rowAdapter = new ArrayObjectAdapter(gridAdapter);
        dataAdapter = createCardRowPresenter();
        loadData2();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.module_container_layout, container, false);
        noResultsView = (TextView) view.findViewById(ViewIds.no_results);
        noResultsView.setText(getEmptyStateText());

        // Created only once, so the same controller survives when the view is rebuilt.
        if (selectionManager == null) {
            selectionManager = ContentUtils.newRowBinder(uiFragmentInterface, controller, new BrowseAllItemCallback(this));
        }

        return view;
    }

    /**
     * Cancels an unfinished first-page request, stops the spinner and clears Fresco's in-memory
     * image caches.
     */
    @Override
    public void onDestroy() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        setPlaying(false);
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.clearMemoryCaches();
        super.onDestroy();
    }

    /**
     * Stops a page load in progress; the pager itself is kept for later use.
     */
    @Override
    public void onStop() {
        if (pager != null) {
            pager.cancel();
        }
        super.onStop();
    }

    /**
     * The DetailsFragment is created only when no child has the tag, so a retained child is not
     * replaced; commitNow attaches it before this method returns.
     */
    @SuppressLint("CommitTransaction")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        String FRAG4_TAG = "BrowseAllFragment";
        if (fm.findFragmentByTag(FRAG4_TAG) == null) {
            DetailsFragment browseAllFragment = new DetailsFragment();

            // Set the title, also on the title view when there is one
            String title = getScreenName2();
            browseAllFragment.setTitle(title);
            contentFragment = browseAllFragment;
            // The setter does nothing when this fragment is already set, so the listener is not
            // added twice.
            browseAllFragment.setOnItemViewClickedListener(this);
            DetailsSupportFragment rowsFragment = contentFragment;
            rowsFragment.setOnItemViewSelectedListener(this);
            rowsFragment.setAdapter(rowAdapter);

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(ViewIds.module_fragment_container, contentFragment, FRAG4_TAG);
            transaction.commitNow();
        }
    }

    @Override
    public void setUiFragmentInterface(UiFragmentInterface uiFragmentInterface) {
        this.uiFragmentInterface = uiFragmentInterface;
    }

    @Override
    public void setController(ContentSource controller) {
        this.controller = controller;
    }

    /**
     * The clicked item's place in contentItems drives paging; indexOf gives -1 for an unknown
     * item, which isNearEnd also treats as near the end.
     */
    @Override
    public void onItemClicked(
            Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof ContentData) {
            ContentData content = (ContentData) item;
            contentData = content;

            int position = contentItems.indexOf(item);
            if (pager != null) {
                pager.maybeLoadNext(position);
            }

            if (rowViewHolder instanceof GridRowPresenter.InlineViewHolder) {
                itemViewHolder.view.setClickable(true);
                selectionManager.onFocusChanged();
            }

            // When the clicked card is the focused one, selection is run again to rebuild its
            // inline info.
            if (selectionManager.matchesFocused(content)) {
                // Reload the inline info as the focused card changes
                onItemSelected(itemViewHolder, item, rowViewHolder, row);
            }
        }
    }

    /**
     * The cast to ListRow holds because populateRows and the pager only add ListRow objects to
     * rowAdapter.
     */
    @Override
    public void onItemSelected(
            Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof ContentData) {
            final ContentData content = (ContentData) item;
            itemViewHolder.view.setClickable(false);
            // Cache the row selection to use it as an info binder for {@link selectionManager}
            selectedRow = (ListRow) row;

            if (rowViewHolder instanceof GridRowPresenter.InlineViewHolder) {
                selectionManager.selectWithInfo(
                        ((GridRowPresenter.InlineViewHolder) rowViewHolder).inlineContainer,
                        content, itemViewHolder.view, new TextState(referrer));
            }
        }
    }

    /**
     * An empty or null list shows the empty state; otherwise items are added to contentItems and
     * split into rows of columnCount cards.
     */
    public void populateRows(List<ContentData> programDataSources) {
        if (StringUtils.isEmpty(programDataSources)) {
            showNoResults();
        } else {
            contentItems.addAll(programDataSources);
            int count = programDataSources.size();
            int rowCount;
            int cardWidth;

            // Manually set the card width to show equal number of columns for each row
            switch (getColumnCount()) {
                case 1:
                    cardWidth = getResources().getDimensionPixelSize(DimenIds.tv_landscape_width);
                    break;

                case 2:
                    cardWidth = getResources().getDimensionPixelSize(DimenIds.tv_poster_width);
                    break;

                case 5:
                    cardWidth = getResources().getDimensionPixelSize(DimenIds.tv_logo_width);
                    break;

                case 7:
                    cardWidth = getResources().getDimensionPixelSize(DimenIds.tv_card_width);
                    break;

                default:
                    cardWidth = getResources().getDimensionPixelSize(DimenIds.tv_landscape_width);
            }

            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int margin = getResources().getDimensionPixelOffset(DimenIds.browse_all_poster_row_margin);
            // Example: screen 1000, card 170, margin 10 gives 1000 / 180 = 5 columns, total width
            // 850, paddings 50, and left margin (1000 - 850 - 100) / 2 = 25.
            columnCount = screenWidth / (cardWidth + margin);
            int totalPaddings = columnCount * margin;
            int totalWidth = cardWidth * columnCount;
            gridAdapter.leftMargin = (screenWidth - totalWidth - 2 * totalPaddings) / 2;

            // While more data exists a trailing partial row is held back: 100 items in 6 columns
            // gives 16 rows (96 items), leaving 4 items in contentItems for the pager. On the last
            // page the count rounds up to 17 rows.
            if (dataSourceConfig != null && dataSourceConfig.dataSource.hasMore()) {
                rowCount = count / columnCount;
            } else {
                rowCount = ((count + columnCount) - 1) / columnCount;
            }

            // The end index is clamped to count, so only the final row of a last page can hold
            // fewer than columnCount cards.
            for (int i = 0; i < rowCount; i++) {
                ArrayObjectAdapter data = new ArrayObjectAdapter(dataAdapter);
                int start = (i * columnCount);
                int end = (Math.min(count, start + columnCount));
                data.addAll(0, programDataSources.subList(start, end));
                ListRow row = new ListRow(data);
                rowAdapter.add(i, row);
            }
        }
    }

    /**
     * The reported index comes from contentItems, so it is -1 for an item not in the list.
     * Navigation info is reset before it is filled, and a DetailPageSelectionEvent is then pushed
     * to the log hub.
     */
    public void reportDetailSelection(ContentData content) {
        Analytics.initAnalyticsEventDetailed("", "", Integer.valueOf(contentItems.indexOf(content)), "", "", content, content.title, "", "", "", "", "");
        Analytics.trackContentTile(content);
        Analytics.trackDetailPageSelected();

        RemoteLogHub.getInstance().navigationInfo.resetNavigationInfo();
        RemoteLogHub.getInstance().navigationInfo.SelectedIndex = String.valueOf(contentItems.indexOf(content));
        RemoteLogHub.getInstance().navigationInfo.TileType = NavigationInfo.getTileType(content);
        RemoteLogHub.getInstance().navigationInfo.TileName = content.title;
        RemoteLogHub.getInstance().contentInfo.fillTileSelectedContentInfo(content);
        RemoteLogHub.getInstance().contentInfo.ReferrerCategory = getReferrerCategory().mValue;
        RemoteLogHub.getInstance().contentInfo.ReferrerModuleID = "No Module (Browse All)";
        RemoteLogHub logHub = RemoteLogHub.getInstance();
        DetailPageSelectionEvent event = new DetailPageSelectionEvent();
        logHub.eventSubject.onNext(event);
    }
}
