package app.browse.all;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c0.c0_2;
import c0.d0.b.a;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.log.event.EventConstants$LogLevel;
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
import app.core.common.text.Dictionary;
import app.core.tracking.AnalyticsTracker;
import app.image.RecyclerScroller;
import app.error.alert.ErrorAlertBuilder;
import app.error.alert.ErrorAlertListener;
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

import r.k.a.o;
import r.m.n.f;
import r.m.s.d0;
import r.m.s.h1;
import r.m.s.j0;
import r.m.s.k0;
import r.m.s.o0;
import r.m.s.s0;
import r.m.s.u0;

import rx.schedulers.Schedulers;

/**
 * Browse base implementation for all fragments in the BrowseAll group
 *
 */
public abstract class BrowseBaseFragment extends BaseFragment implements j0, k0 {
    public static final String TAG4 = BrowseBaseFragment.class.getSimpleName();

    /**
     * Static, so it is shared by every instance and read by BrowseDataLoader. It stays 0 until
     * populateRows lays out a non-empty first page.
     */
    public static int columnCount = 0;
    public BrowseDataLoader pager;
    public r.m.s.d_2 rowAdapter = null;
    public o0 dataAdapter;
    public GridRowPresenter gridAdapter;
    public DataSourceBinding dataSourceConfig;
    public DetailsFragment contentFragment;
    public TextView noResultsView;
    public c0_2 loadSubscription;
    /**
     * Applied to the data source on every load, including retries.
     */
    public int pageSize = 100;
    public String referrer;
    public List<ContentData> contentItems;
    public d0 selectedRow;
    public InlineInfoController selectionManager;

    public RecyclerScroller keyRepeater = new RecyclerScroller();

    public abstract String getScreenName2();

    public abstract DataSourceBinding createContentSource();

    public abstract ContentInfo.ReferrerCategoryType getReferrerCategory();

    /**
     * This value is used as a card type, not a column count. populateRows picks the card width
     * from it, and createCardRowPresenter shows titles for 2 and 5. The real column count is
     * computed into columnCount.
     */
    public int getColumnCount() {
        return 2;
    }

    public o0 createCardRowPresenter() {
        CardConfig config = new CardConfig(getColumnCount());
        config.setActionPresenter(new KeyShortcutPresenter(uiFragmentInterface, controller));
        int type = getColumnCount();
        if (type == 2 || type == 5) {
            config.showTitle = true;
        }

        ContentCardPresenter presenter = new ContentCardPresenter(config);
        // Card animations are off here, and onCreate does the same for the grid presenter.
        BrowseHelper.disableItemAnimation(presenter);
        return presenter;
    }

    @Override
    public void onRecordingDeleted() {
        // selectionManager is created in onCreateView, and these callbacks assume it exists.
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

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Back is consumed only while the overlay is showing. Otherwise it falls through to the
        // base handler.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (selectionManager != null && selectionManager.isShowing()) {
                closeOverlay();
                return true;
            }
        }
        // Page keys always close the overlay before scrolling and always consume the key. They
        // rely on contentFragment, which onViewCreated sets.
        if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            closeOverlay();
            keyRepeater.pageUp(contentFragment.T.g_3);
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            closeOverlay();
            keyRepeater.pageDown(contentFragment.T.g_3);
            return true;
        }
        return super.handleKeyEvent(event);
    }

    public String getEmptyStateText() {
        return Dictionary.getInstance().getString(StringIds.full_tv_empty_state_text);
    }

    /**
     * Focus goes back to the info before hiding. When nothing is showing, this does nothing.
     */
    public final void closeOverlay() {
        if (this.selectionManager != null && this.selectionManager.isShowing()) {
            this.selectionManager.requestInfoFocus();
            this.selectionManager.hide();
        }
    }

    /**
     * Also runs from the error dialog's retry. The content source is created once and reused on
     * later calls.
     */
    public void loadData2() {
        if (dataSourceConfig == null) {
            dataSourceConfig = createContentSource();
        }

        if (dataSourceConfig != null) {
            ContentDataSource dataSource = dataSourceConfig.dataSource;
            Object dataKey = dataSourceConfig.data;
            dataSource.setPageSize(pageSize);

            setPlaying(true);
            // The earlier request is dropped first. Otherwise a retry could deliver two results,
            // and both would be appended to contentItems and rowAdapter.
            if (loadSubscription != null) {
                loadSubscription.unsubscribe();
                loadSubscription = null;
            }

            // Both the success and the error path end the loading state with setPlaying(false).
            loadSubscription = dataSource.request(dataKey)
                    .f().b(Schedulers.io())
                    .a(a.a())
                    .a(ds -> {
                        setPlaying(false);
                        populateRows(ds);
                        // The pager is built only after the first page is laid out, so columnCount
                        // is already set for non-empty results. It shares contentItems and
                        // rowAdapter, so later pages append to the same list and rows.
                        pager = new BrowseDataLoader(dataSourceConfig.dataSource, dataSourceConfig.data, rowAdapter, this, contentItems, dataAdapter);
                    }, error -> {
                        RemoteLogHub.getInstance().log(TAG4, EventConstants$LogLevel.ERROR,
                                "Error occurs during loadData() : {}", new Object[]{error});
                        setPlaying(false);
                        RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants$LogLevel.DEBUG,
                                "error occurred during loadData (BrowseBaseFragment): {} - network available: {}",
                                new Object[]{error, NetworkUtil.isNetworkAvailable(getContext())});
                        showLoadError(error);
                    });
        }
    }

    public void showNoResults() {
        noResultsView.setVisibility(View.VISIBLE);
        AppManager.coreManager.getAccessibilityHelper()
                .announce(getEmptyStateText(), 1000L);
    }

    public void showLoadError(final Throwable error) {
        // With no diagnostic code the title stays empty.
        String title = "";
        Integer diagnosticCode = RestUtil.diagnosticCode(error);
        if (diagnosticCode != null) {
            ErrorCodeBuilder codeBuilder = new ErrorCodeBuilder("NET");
            codeBuilder.diagnosticCode = diagnosticCode;
            codeBuilder.withError(error);
            title = codeBuilder.build();
        }

        ErrorAlertBuilder alertBuilder = new ErrorAlertBuilder("BrowseBaseFragment loadData error: " + error)
                .setTitle(title);
        // Retry re-runs the whole load, and cancel pops this screen.
        alertBuilder.setRetryListener(new ErrorAlertListener() {
                    @Override
                    public void onRetry() {
                        loadData2();
                    }

                    @Override
                    public void onCancel() {
                        ((UiFlowNavigator) uiFragmentInterface).doPop(true);
                    }
                });
        alertBuilder.error = error;
        alertBuilder.setContext(getContext());
        alertBuilder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isInitialized = true;
        contentItems = new ArrayList<>();
        gridAdapter = new GridRowPresenter(new RecyclerView.s_2());
        gridAdapter.horizontalSpacing = getResources().getDimensionPixelSize(DimenIds.browse_all_poster_row_margin);
        gridAdapter.negativeTopPadding = DimenIds.tv_inline_negative_top_padding_browse_all;
        gridAdapter.numRows = 20;
        Object adapterDefault = r.m.s.d_2.f;
        BrowseHelper.disableItemAnimation(gridAdapter);
        rowAdapter = new r.m.s.d_2(gridAdapter);
        dataAdapter = createCardRowPresenter();
        // Loading starts here, before any view exists. Rows go into rowAdapter, which is handed to
        // the details fragment in onViewCreated.
        loadData2();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.module_container_layout, container, false);
        noResultsView = (TextView) view.findViewById(ViewIds.no_results);
        noResultsView.setText(getEmptyStateText());

        // Created only once, so it survives view recreation for the same fragment instance.
        if (selectionManager == null) {
            selectionManager = ContentUtils.newRowBinder(uiFragmentInterface, controller, new BrowseAllItemCallback(this));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops a pending first-page result from touching rows after destruction.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        setPlaying(false);
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // This clears Fresco's shared memory caches, not only this screen's images.
        imagePipeline.clearMemoryCaches();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Stopping cancels only paging. The first-page request runs until onDestroy.
        if (pager != null) {
            pager.cancel();
        }
        super.onStop();
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        r.k.a.h fm = getChildFragmentManager();
        String FRAG4_TAG = "BrowseAllFragment";
        // A details fragment is created, wired and added only when none is found under this tag.
        // Otherwise this block does nothing.
        if (fm.a(FRAG4_TAG) == null) {
            DetailsFragment browseAllFragment = new DetailsFragment();

            // Set the title, also on the title view when there is one
            String title = (String) (browseAllFragment.g_3 = getScreenName2());
            h1 titleAdapter = browseAllFragment.i;
            if (titleAdapter != null) {
                titleAdapter.a(title);
            }
            contentFragment = browseAllFragment;
            // Registers this fragment only when it isn't already set, so the listener is not added
            // twice.
            if (browseAllFragment.X != this) {
                browseAllFragment.X = this;
                r.m.n.k gridView = browseAllFragment.T;
                if (gridView != null) {
                    gridView.a((r.m.s.g) this);
                }
            }
            f rowsFragment = contentFragment;
            rowsFragment.W = this;
            rowsFragment.a(rowAdapter);

            o transaction = new r.k.a.a((r.k.a.i) fm);
            transaction.a(ViewIds.module_fragment_container, contentFragment, FRAG4_TAG);
            transaction.c();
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
     * For ContentData items this records the item, lets the pager decide whether to load more, and
     * re-binds the inline info when the item matches the focused content.
     */
    @Override
    public void a(
            o0.a itemViewHolder, Object item, u0.b rowViewHolder, s0 row) {
        if (item instanceof ContentData) {
            ContentData content = (ContentData) item;
            contentData = content;

            // indexOf gives -1 for an item not in contentItems, and isNearEnd treats -1 as near
            // the end, which triggers a load.
            int position = contentItems.indexOf(item);
            if (pager != null) {
                pager.maybeLoadNext(position);
            }

            if (rowViewHolder instanceof GridRowPresenter.InlineViewHolder) {
                itemViewHolder.a_5.setClickable(true);
                selectionManager.onFocusChanged();
            }

            if (selectionManager.matchesFocused(content)) {
                // Reload the inline info as the focused card changes
                b(itemViewHolder, item, rowViewHolder, row);
            }
        }
    }

    /**
     * Makes the card unclickable while its inline info is shown, and keeps the row for release().
     */
    @Override
    public void b(
            o0.a itemViewHolder, Object item, u0.b rowViewHolder, s0 row) {
        if (item instanceof ContentData) {
            final ContentData content = (ContentData) item;
            itemViewHolder.a_5.setClickable(false);
            // Cache the row selection to use it as an info binder for {@link selectionManager}
            selectedRow = (d0) row;

            if (rowViewHolder instanceof GridRowPresenter.InlineViewHolder) {
                selectionManager.selectWithInfo(
                        ((GridRowPresenter.InlineViewHolder) rowViewHolder).inlineContainer,
                        content, itemViewHolder.a_5, new TextState(referrer));
            }
        }
    }

    /**
     * Handles only the first page. BrowseDataLoader lays out later pages with the same row math.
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

            // Example: a 1920 px screen, 230 px cards and 20 px margin give columnCount 1920/250 =
            // 7, totalWidth 1610, totalPaddings 140 and leftMargin (1920-1610-280)/2 = 15.
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int margin = getResources().getDimensionPixelOffset(DimenIds.browse_all_poster_row_margin);
            columnCount = screenWidth / (cardWidth + margin);
            int totalPaddings = columnCount * margin;
            int totalWidth = cardWidth * columnCount;
            gridAdapter.leftMargin = (screenWidth - totalWidth - 2 * totalPaddings) / 2;

            // While more pages remain, a partial last row is held back; once all data is loaded it
            // is shown. With 100 items and 8 columns that is 12 rows versus 13. Held-back items
            // stay in contentItems for the next page.
            if (dataSourceConfig != null && dataSourceConfig.dataSource.hasMore()) {
                rowCount = count / columnCount;
            } else {
                rowCount = ((count + columnCount) - 1) / columnCount;
            }

            for (int i = 0; i < rowCount; i++) {
                r.m.s.d_2 data = new r.m.s.d_2(dataAdapter);
                int start = (i * columnCount);
                int end = (Math.min(count, start + columnCount));
                data.a(0, programDataSources.subList(start, end));
                d0 row = new d0(data);
                rowAdapter.a(i, row);
            }
        }
    }

    public void reportDetailSelection(ContentData content) {
        // indexOf gives -1 when content is not in contentItems.
        AnalyticsTracker.trackSelection("", "", Integer.valueOf(contentItems.indexOf(content)), "", "", content, content.title, "", "", "", "", "");
        AnalyticsTracker.trackContent(content);
        AnalyticsTracker.send();

        // Reset first, so fields from an earlier selection don't carry into this one.
        RemoteLogHub.getInstance().navigationInfo.resetNavigationInfo();
        RemoteLogHub.getInstance().navigationInfo.SelectedIndex = String.valueOf(contentItems.indexOf(content));
        RemoteLogHub.getInstance().navigationInfo.TileType = NavigationInfo.getTileType(content);
        RemoteLogHub.getInstance().navigationInfo.TileName = content.title;
        RemoteLogHub.getInstance().contentInfo.fillTileSelectedContentInfo(content);
        RemoteLogHub.getInstance().contentInfo.ReferrerCategory = getReferrerCategory().mValue;
        RemoteLogHub.getInstance().contentInfo.ReferrerModuleID = "No Module (Browse All)";
        RemoteLogHub logHub = RemoteLogHub.getInstance();
        DetailPageSelectionEvent event = new DetailPageSelectionEvent();
        // The event is emitted only after all the shared info fields are filled.
        logHub.eventSubject.g.onNext(event);
    }
}
