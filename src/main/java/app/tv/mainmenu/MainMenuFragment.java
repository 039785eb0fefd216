/*
 * Main TV menu: a child DetailsGridFragment shows a tab row at index 0 and a recently watched row
 * at index 1. onCreate builds the presenters and the FocusPreviewController, and onViewCreated
 * assembles and attaches the grid once. onStart and onHiddenChanged reload recently watched
 * content through an Rx data source, which removes or re-adds row 1 depending on the results.
 * Selecting a channel card schedules a preview, moving between rows fades them, and clicks or play
 * keys start playback through PlaybackFlow. Pending flow actions for "home", "menu" and "recents"
 * are applied when the fragment is visible and resumed.
 */
package app.tv.mainmenu;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import d.a.a.a.b.analytics.Analytics;
import app.analytics.RemoteLogHub;
import app.animation.DimenIds;
import app.animation.DimenIds2;
import app.animation.DrawableIds;
import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.browse.paging.BrowseHelper;
import app.browse.paging.NoOpKeyInterceptor;
import app.captions.ReceiverOwner;
import app.channel.switching.ChannelChangeHelper;
import app.content.AppUtils;
import app.content.util.ContentUtils;
import app.di.AppComponent.RestClientComponent;
import app.content.dictionary.Dictionary;
import d.a.a.a.a.tvhome.playback.PlaybackFlow;
import d.a.a.recents.RecentsQuery;
import app.recording.KeyShortcutPresenter;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;
import app.tv.presenters.GridRowPresenter;
import app.tv.presenters.RecentlyWatchedPresenter;
import app.ui.details.DetailsGridFragment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.HeaderItem;

import rx.schedulers.Schedulers;

public class MainMenuFragment extends BaseFragment {

	public static final String TAG3 = MainMenuFragment.class
			.getSimpleName();
	
	public RecentlyWatchedPresenter rowPresenter;
	/**
	 * The row at index 1. A null header item marks it as removed, which loadRecentlyWatched checks
	 * before adding a fresh row.
	 */
	public ListRow recentlyWatchedHeader;
	public ArrayObjectAdapter recentlyWatchedRows;
	public DetailsGridFragment navMenuLayout;
	public MenuTabRowPresenter navMenuAdapter;
	public ArrayObjectAdapter navMenuRows;
	/**
	 * Replaced on each onViewCreated and released in onDestroyView.
	 */
	public Subscription recordingSubscription;
	/**
	 * Server time in milliseconds of the last accepted click, used for debouncing.
	 */
	public long lastClickTime = 0;
	/**
	 * Profile seen at creation or the last onStart. A change clears the recently watched items of
	 * the previous profile.
	 */
	public String activeProfileId;
	/** Rx subscription handle for recently watched content updates*/
	public Subscription recentlyWatchedSubscription;
	/**
	 * Created in onCreate; every listener below dereferences it.
	 */
	public FocusPreviewController focusController;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// Fire TV shows the exit hint with the back button icon
		if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
			TextView txtExitInfo =
				(TextView) view
					.findViewById(ViewIds.txt_back_exit_app_info);
			ImageSpan imageSpan = new ImageSpan(getContext(), DrawableIds.icon_back_firetv, DynamicDrawableSpan.ALIGN_BASELINE);
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(Dictionary.getInstance().getString(StringIds.exit_app_msg_start));
			// The space appended here is drawn as the back-button icon, aligned to the text
			// baseline.
			builder.append(" ", imageSpan, 0);
			builder.append(" ");
			builder.append(Dictionary.getInstance().getString(StringIds.exit_app_msg_end));
			txtExitInfo.setText(builder);
			txtExitInfo.setContentDescription(Dictionary.getInstance().getString(StringIds.accessibility_txt_exit_info));
			txtExitInfo.setVisibility(View.VISIBLE);

		}
		androidx.fragment.app.FragmentTransaction navMenuFragTransaction;

		// Changing Leanback Fragment's Row Presenter/Layout
		androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
		final String FRAG_CONTAINER_TAG = "NavMenuFragment";
		// Runs only while the tagged child fragment is not attached, so the rows, presenters and
		// listeners are built once per attach.
		if (fm.findFragmentByTag(FRAG_CONTAINER_TAG) == null) {

			// onCreate already creates the grid fragment; this only covers a null field.
			if (navMenuLayout == null) {
				navMenuLayout = new DetailsGridFragment();
			}

			navMenuLayout.setExpand(false);

			// Presenters for the menu row and the list rows
			androidx.leanback.widget.ClassPresenterSelector menuTabPresenter =
				new androidx.leanback.widget.ClassPresenterSelector();
			// The tab row uses navMenuAdapter, and every ListRow, including recently watched, uses
			// GridRowPresenter(0).
			menuTabPresenter
				.addClassPresenter(MenuTabRow.class,
						navMenuAdapter);
			menuTabPresenter
			.addClassPresenter(ListRow.class, new GridRowPresenter(0));
			BrowseHelper.disableRowAnimations(menuTabPresenter);
			navMenuRows = new ArrayObjectAdapter(menuTabPresenter);

			// Align the top row to be aligned with the bottom of recently watched row
			int screenHeight = AppUtils.getRealDisplaySize().y; 
			int brandingMarginTop = getResources()
					.getDimensionPixelOffset(DimenIds.tv_main_branding_margin_top);
			int recentlyWatchedHeight = getResources()
					.getDimensionPixelOffset(
							DimenIds.tv_recently_watched_card_height)
					+ brandingMarginTop;
			int windowTopAlignOffset = getResources().getInteger(DimenIds2.window_top_align_offset);
			// Example with a 1080 px screen, an offset of 100, a card height of 300 and a margin
			// of 50: the alignment is 1080 - (100 + 350) = 630 px.
			int topAlignedOffset = screenHeight - (windowTopAlignOffset + recentlyWatchedHeight);
			navMenuLayout.setAlignment(topAlignedOffset);
			navMenuLayout.setAdapter(navMenuRows);

			// Set the menu items on the top nav menu
			navMenuRows.add(0, new MenuTabRow());

			navMenuLayout.setOnItemViewClickedListener(itemClickListener);
			navMenuLayout.setOnItemViewSelectedListener(itemSelectedListener);
			// The scroll listener is kept on the grid fragment and attached right away only if its
			// grid view already exists.
			navMenuLayout.rowAdapter = scrollListener;
			if (navMenuLayout.gridView != null) {
				navMenuLayout.gridView.addOnChildViewHolderSelectedListener(navMenuLayout.rowAdapter);
			}
			
			// Create the recently watched row
			recentlyWatchedRows = new ArrayObjectAdapter(rowPresenter);
			
			String headerTitle = Dictionary.getInstance().getString(StringIds.recently_watched_title_text);
			recentlyWatchedHeader = new ListRow(
					new HeaderItem(headerTitle), recentlyWatchedRows);
			navMenuRows.add(1, recentlyWatchedHeader);
			recentlyWatchedHeader.getHeaderItem().setContentDescription(Dictionary.getInstance().getString(
					StringIds.recently_watched_title_text));

			navMenuFragTransaction = fm.beginTransaction();
			navMenuFragTransaction.add(ViewIds.nav_menu_fragment_container,
					navMenuLayout, FRAG_CONTAINER_TAG);
			// commitNow attaches the child synchronously, so the grid fragment is added before
			// this method returns.
			navMenuFragTransaction.commitNow();
		}

		//Observe any changes to recording quota to update menu config
		if(recordingSubscription != null) {
			// Dropping the old subscription first means repeated onViewCreated calls never leave
			// two quota observers active.
			recordingSubscription.unsubscribe();
			recordingSubscription = null;
		}
		recordingSubscription = RecordingManager.instance.getQuotaChanges()
			.observeOn(AndroidSchedulers.mainThread()).subscribe(quotaChange -> {
					// Events where the quota type did not change are ignored. Otherwise only the
					// tab row (index 0, count 1) is rebound to reflect the new menu configuration.
					if(quotaChange.getNewQuotaType() == quotaChange.getPreviousQuotaType())
						return;
					
					RemoteLogHub.getInstance().log(TAG3, EventConstants.LogLevel.DEBUG,
							"Update menu with quota type: " + quotaChange.getNewQuotaType());				
					navMenuRows.notifyItemRangeChanged(0, 1);
			});			
	}

	/**
	 * Handles clicking on items in the top menu nav row and bottom recently
	 * watched row.
	 */
	public OnItemViewClickedListener itemClickListener = new OnItemViewClickedListener() {
		@Override
		public void onItemClicked(Presenter.ViewHolder itemViewHolder,
				Object item, RowPresenter.ViewHolder rowViewHolder, Row rowObj) {
			ContentData contentData;
			final Row row = (Row) rowObj;
		
			// Debounce clicks
			if ((TimeUtil.serverNowMillis() - lastClickTime < 1000)) {
				return;
			}
			lastClickTime = TimeUtil.serverNowMillis();
			BaseFragment uiFragment = ((UiFlowNavigator) uiFragmentInterface).uiFragment;
			if (uiFragment != null) {
				ChannelChangeHelper channelChangeHelper = uiFragment.channelChangeHelper;
				if (channelChangeHelper != null) {
					// Every accepted click clears the current channel on the channel change helper
					// before acting, even when the item is not content.
					channelChangeHelper.setCurrentChannel(null);
				}
			}
		
			// Only ContentData items start playback and send analytics. Any other item gets only
			// the debounce update and the channel reset above.
			if (item instanceof ContentData) {
				contentData = (ContentData) item;
		
				PlaybackFlow.checkPlaybackAndLogin(contentData, focusController.headerPresenter, 
						focusController.listenerRef, true);
		
				// Send analytics for clicked content
				Analytics.initAnalyticsEventWithContent("", "", null, "", "", contentData, "Recently Watched");
				Analytics.trackDetailPageSelected();
			}
		}
	};

	/**
	 * Handles selecting items in the top menu nav row and bottom recently
	 * watched row.
	 */
	public OnItemViewSelectedListener itemSelectedListener = new OnItemViewSelectedListener() {
		@Override
		public void onItemSelected(Presenter.ViewHolder itemViewHolder,
				Object item, RowPresenter.ViewHolder rowViewHolder, Row rowObj) {
			final Row row = (Row) rowObj;
			// Any new selection cancels the previous preview first, including one still waiting to
			// run.
			focusController.cancelPreview();

			// Only rows with an InlineViewHolder, which is what GridRowPresenter produces for the
			// recently watched row, take part in previews.
			if (rowViewHolder instanceof GridRowPresenter.InlineViewHolder) {
				if (itemViewHolder != null)
					((DraweeCardView) itemViewHolder.view).requestFocus();
		
				// Show recently watched channel card preview
				if (item != null && ((ContentData) item).dataType == ContentData.Type.CHANNEL) {
					focusController.focusedViewHolder = itemViewHolder;
					focusController.focusedContent = ((ContentData) item).channelInfo;
					focusController.handler.removeCallbacks(focusController.previewRunnable);
					focusController.handler.postDelayed(focusController.previewRunnable, 500);
				}
			}

		}
	};

	public OnChildViewHolderSelectedListener scrollListener = new OnChildViewHolderSelectedListener() {
		@Override
		public void onChildViewHolderSelected(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int dx, int dy) {
			// Leanback passes the selected child's position in this argument, so comparing it with
			// SCROLL_STATE_IDLE (0) and SCROLL_STATE_DRAGGING (1) branches on rows 0 and 1. Row 0
			// collapses the grid and dims row 1, and row 1 expands the grid and shows row 1 fully.
			if (dx == RecyclerView.SCROLL_STATE_IDLE) {
				navMenuLayout.setExpand(false);
				focusController.scheduleFocusPreview(navMenuRows, navMenuLayout, false);
				
			} else if (dx == RecyclerView.SCROLL_STATE_DRAGGING) {
				navMenuLayout.setExpand(true);
				focusController.scheduleFocusPreview(navMenuRows, navMenuLayout, true);
				
			}
			// Posted so it runs after the current selection callback. The grid's first child dims
			// to 0.25 while row 1 is selected and returns to full opacity otherwise.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					AppUtils.setViewAlpha(navMenuLayout.gridView.getChildAt(0), 
							(dx == RecyclerView.SCROLL_STATE_DRAGGING) ? 
							0.25f : 1.0f);
				}
			});
		}
	};

	@Override
	public boolean onKeyUp(KeyEvent event) {
		if (!isAdded()) {
			return false;
		}

		int keyCode = event.getKeyCode();
		// While hidden, every key goes to the base handling.
		if (isHidden()) {
			return super.onKeyUp(event);
		}

		switch (keyCode) {

			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				((UiFlowNavigator) uiFragmentInterface).hideUI();
				break;

			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				((UiFlowNavigator) uiFragmentInterface).hideUI();
				// On the recently watched row, a play key plays the selected item and consumes the
				// event. Otherwise it falls through to the base handling.
				int focusedRowIndex = navMenuLayout.getSelectedPosition();
				if (focusedRowIndex == 1){
					Object selectedItem = navMenuLayout.getRowViewHolder(1).getSelectedItem();
					if (selectedItem instanceof ContentData) {
						PlaybackFlow.checkPlaybackAndLogin(
								(ContentData) selectedItem, focusController.headerPresenter, focusController.listenerRef, true);

						Analytics.initAnalyticsEventWithContent("", "", null, "", "",
								(ContentData) selectedItem,
								"Recently Watched");
						Analytics.trackDetailPageSelected();

						return true;
					}
				}
				break;

			case KeyEvent.KEYCODE_BACK:
			{
				// Back is consumed only while playback is paused; it hides the menu and brings up
				// the playback controls.
				if (isPaused())
				{
					((UiFlowNavigator) uiFragmentInterface).hideUI();
					pushPlaybackControls(event);
					return true;
				}
			}
			break;

			case KeyEvent.KEYCODE_MENU:
				((UiFlowNavigator) uiFragmentInterface).hideUI();
				return true;
		}

		return super.onKeyUp(event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The grid fragment is created here, so onViewCreated reuses it rather than making its
		// own.
		navMenuLayout = new DetailsGridFragment();
        // Built from the base fragment's uiFragmentInterface and controller; the focus controller
        // shares the same presenter and navigator.
        KeyShortcutPresenter keyShortcutPresenter = new KeyShortcutPresenter(uiFragmentInterface, controller);
		rowPresenter = new RecentlyWatchedPresenter(keyShortcutPresenter);
		focusController = new FocusPreviewController(rowPresenter, uiFragmentInterface, controller);
		navMenuAdapter = new MenuTabRowPresenter(uiFragmentInterface, ((RestClientComponent) AppManager.component).getLoginController());
		
        activeProfileId = ProfileManager.getInstance().getActiveProfileId();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.tv_main_menu_fragment, container,
				false);
	}

    @Override
    public String getScreenName() {
        return "TV Menu";
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Hiding resets focus to the tab row and stops any preview. Showing reports the screen,
		// applies a pending home flow and reloads the recently watched row.
		if (hidden) {
			returnToMenuFocus();
		} else {
            if (controller != null) {
                ((TvControllerFragment) controller).reportCurrentScreen();
            }
            handlePendingHomeFlow();
			loadRecentlyWatched();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

        if (!isPlaying()) {
            if (uiFragmentInterface != null) {
                ((UiFlowNavigator) uiFragmentInterface).enableAutoHide();
            }
        }

        String currentProfileId = ProfileManager.getInstance().getActiveProfileId();
        // A profile switch clears the old items before the reload so the previous profile's
        // content is never shown.
        if (!activeProfileId.equals(currentProfileId)) {
            clearRecentlyWatchedRows();
            activeProfileId = currentProfileId;
        }
        loadRecentlyWatched();

        // Reattaches the adapter that onStop detached.
        if (navMenuLayout != null && navMenuRows != null) {
			if (navMenuLayout.getAdapter() == null)
			{
				navMenuLayout.setAdapter(navMenuRows);
			}
		} 
    }


	@Override
	public void onStop() {
		super.onStop();
      	// Any pending flow action is dropped when the fragment stops.
      	setFlowAction(null);
        if (recentlyWatchedSubscription != null && !recentlyWatchedSubscription.isUnsubscribed()) {
            recentlyWatchedSubscription.unsubscribe();
            recentlyWatchedSubscription = null;
        }

		// The adapter is detached from both the fragment and its grid view; onStart sets it back.
		if(navMenuLayout != null) {
			// Clear the adapter
			navMenuLayout.setAdapter((ObjectAdapter)null);
			if(navMenuLayout.getVerticalGridView() != null)
				navMenuLayout.getVerticalGridView().setAdapter(null);
		}
	}

	@Override
	public void onDestroyView() {
		if(recordingSubscription != null) {
			recordingSubscription.unsubscribe();
			recordingSubscription = null;
		}
		super.onDestroyView();
	}

	/**
	 * Empties the row and nulls its header before removing it from the menu. The null header is
	 * the marker loadRecentlyWatched uses to know it must add a new row.
	 */
	public final void clearRecentlyWatchedRows() {
		if (recentlyWatchedRows != null) {
			recentlyWatchedRows.clear();
		}
		if (recentlyWatchedHeader != null) {
			recentlyWatchedHeader.setHeaderItem(null);
			navMenuRows.remove(recentlyWatchedHeader);
		}
	}
	
	public final void handlePendingHomeFlow() {
 		if (flowAction != null) {
 			String firstSegment = flowAction.getFirstSegment();
 			// "home" and "menu" reset focus and consume the action. Other segments stay pending
 			// for handlePendingRecentsFlow.
 			if (firstSegment.equals("home") || firstSegment.equals("menu")) {
 				returnToMenuFocus();
 				flowAction = null;
            }
 		}
	}

   
    public final void handlePendingRecentsFlow() {
        // "recents" moves focus to row 1 only when it has items, and the action is consumed either
        // way.
        if (flowAction != null && flowAction.getFirstSegment().equals("recents")) {
            if (recentlyWatchedRows.size() > 0) {
                navMenuLayout.setSelectedPosition(1, true);
            }
            flowAction = null;
        }
    }
	
	public final void returnToMenuFocus() {
		navMenuLayout.setExpand(false);
		// Row 1's holder is assumed to be an InlineViewHolder; it is null when that row is not
		// bound, and then only the outer selection changes.
		GridRowPresenter.InlineViewHolder rowViewholder = (GridRowPresenter.InlineViewHolder) navMenuLayout.getRowViewHolder(1);
		if (rowViewholder != null) {
			rowViewholder.getGridView().setSelectedPosition(0);
		}
		navMenuLayout.setSelectedPosition(0, false);
		focusController.cancelPreview();
	}
	
	@Override
	public void onLoginStateChanged(Boolean isLoggedIn) {
		// Only the tab row is rebound, since it is the part that depends on login state.
		if ((navMenuRows != null) && (navMenuRows.size() > 0)) {
			navMenuRows.notifyItemRangeChanged(0, 1);
		}
	}

    public final void loadRecentlyWatched() {

        // Dropping the previous request ensures only the latest one updates the row.
        if (recentlyWatchedSubscription != null && !recentlyWatchedSubscription.isUnsubscribed()) {
            recentlyWatchedSubscription.unsubscribe();
            recentlyWatchedSubscription = null;
        }

        ContentDataSource<?> contentDataSource = ContentUtils.createDataSource(
                ContentDataSource.Type.RECENTLY_WATCHED);

        List<String> contentTypes;
        // When out of home with VOD out of home disabled, "vod" is left out of the requested
        // types.
        if (AppUtils.isUserOutOfHome() && !ReceiverOwner.isVodOohEnabled())
            contentTypes = Arrays.asList("channel", "recording", "program");
        else
            contentTypes = Arrays.asList("channel","vod", "recording", "program");

        HashSet<String> refiDs = new HashSet<>();
        RecentsQuery query = new RecentsQuery();
        // The set removes duplicates, but the order of the joined string follows the HashSet, not
        // the list.
        refiDs.addAll(contentTypes);
        query.completed = Boolean.FALSE.toString();
        query.excludeCompleted = true;
        if (!refiDs.isEmpty()) {
            query.refIds = StringUtils.join(refiDs, ",");
        }
        // The query runs on the io scheduler, keeps at most the first 15 results, gathers them
        // into one list and delivers it on the main thread. For example, 20 results yield 15
        // cards.
        recentlyWatchedSubscription = contentDataSource.request(query)
                .subscribeOn(Schedulers.io())
                .take(15)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(contentDatas -> {

                        // Empty results remove the row. An empty row gets all items, is re-added
                        // at index 1 if it was removed, and row 1 is dimmed. Otherwise the
                        // existing items are replaced through setItems.
                        if (contentDatas.isEmpty()) {
                            clearRecentlyWatchedRows();
                        } else if (recentlyWatchedRows.size() == 0) {
                            // Update the rows with the recent data
                            recentlyWatchedRows.addAll(0, contentDatas);
                            // Add the row back into the menu
                            if (recentlyWatchedHeader.getHeaderItem() == null) {
                                String title = Dictionary.getInstance().getString(StringIds
                                        .recently_watched_title_text);
                                recentlyWatchedHeader = new ListRow(
                                        new HeaderItem(title), recentlyWatchedRows);
                                navMenuRows.add(1, recentlyWatchedHeader);
                            }
                            focusController.scheduleFocusPreview(navMenuRows, navMenuLayout, false);
                        } else if (StringUtils.isNotEmpty(contentDatas)) {
                            recentlyWatchedRows.setItems(contentDatas, new NoOpKeyInterceptor());
                        }
                        // Checked after the items change so the size test sees the new data.
                        handlePendingRecentsFlow();
                }, throwable -> {

                        // A failed request removes the row rather than leaving stale items, then
                        // logs the error.
                        clearRecentlyWatchedRows();
                        RemoteLogHub.getInstance()
                                .log(TAG3,
                                        EventConstants.LogLevel.ERROR,
                                        "Error while fetching recently watched content {}",
                                        throwable.getMessage());

                });

    }

    @Override
    public void setFlowAction(FlowAction flowAction) {
        this.flowAction = flowAction;
        // Applied right away only when visible and resumed. Otherwise a home flow waits for the
        // fragment to be shown, and a recents flow waits for the next completed load.
        if (isVisible() && this.isResumed()) {
            handlePendingHomeFlow();
            handlePendingRecentsFlow();
        }
    }
}
