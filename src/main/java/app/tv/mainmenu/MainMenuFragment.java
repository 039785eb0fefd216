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

import c0.Subscription;
import c0.d0.b.AndroidSchedulers;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.core.log.event.EventConstants$LogLevel;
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
import app.captions.PlaybackUtils;
import app.channel.switching.ChannelChangeHelper;
import app.content.AppUtils;
import app.datasource.DataSourceFactory;
import app.di.RestClientComponent;
import app.localization.Dictionary;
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

import r.m.s.d0;
import r.m.s.d_2;
import r.m.s.f0;
import r.m.s.i0;
import r.m.s.j0;
import r.m.s.k0;
import r.m.s.o0;
import r.m.s.s0;
import r.m.s.u0;
import r.m.s.v_2;

import rx.schedulers.Schedulers;

/**
 * Menu rows are fixed by position: the tab row at index 0 and recently watched at index 1. Focus,
 * play-key handling and the fade all address row 1 by index.
 */
public class MainMenuFragment extends BaseFragment {

	public static final String TAG3 = MainMenuFragment.class
			.getSimpleName();
	
	public RecentlyWatchedPresenter rowPresenter;
	public d0 recentlyWatchedHeader;
	public d_2 recentlyWatchedRows;
	public DetailsGridFragment navMenuLayout;
	public MenuTabRowPresenter navMenuAdapter;
	public d_2 navMenuRows;
	public Subscription recordingSubscription;
	public long lastClickTime = 0;
	public String activeProfileId;
	/** Rx subscription handle for recently watched content updates*/
	public Subscription recentlyWatchedSubscription;
	public FocusPreviewController focusController;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		// Fire TV shows the exit hint with the back button icon
		if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
			TextView txtExitInfo =
				(TextView) view
					.findViewById(ViewIds.txt_back_exit_app_info);
			// The image span covers the first appended space, so that space is drawn as the back
			// icon between the two message parts.
			ImageSpan imageSpan = new ImageSpan(getContext(), DrawableIds.icon_back_firetv, DynamicDrawableSpan.ALIGN_BASELINE);
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(Dictionary.getInstance().getString(StringIds.exit_app_msg_start));
			builder.append(" ", imageSpan, 0);
			builder.append(" ");
			builder.append(Dictionary.getInstance().getString(StringIds.exit_app_msg_end));
			txtExitInfo.setText(builder);
			txtExitInfo.setContentDescription(Dictionary.getInstance().getString(StringIds.accessibility_txt_exit_info));
			txtExitInfo.setVisibility(View.VISIBLE);

		}
		r.k.a.o navMenuFragTransaction;

		// Changing Leanback Fragment's Row Presenter/Layout
		r.k.a.h fm = getChildFragmentManager();
		final String FRAG_CONTAINER_TAG = "NavMenuFragment";
		// The child fragment is built and added only when none is registered under the tag, so a
		// re-created view does not add a second copy.
		if (fm.a(FRAG_CONTAINER_TAG) == null) {

			if (navMenuLayout == null) {
				navMenuLayout = new DetailsGridFragment();
			}

			navMenuLayout.d(false);

			// Presenters for the menu row and the list rows
			r.m.s.i menuTabPresenter =
				new r.m.s.i();
			menuTabPresenter
				.a(MenuTabRow.class,
						navMenuAdapter);
			menuTabPresenter
			.a(d0.class, new GridRowPresenter(0));
			BrowseHelper.addDefaultPresenters(menuTabPresenter);
			navMenuRows = new d_2(menuTabPresenter);

			// Align the top row to be aligned with the bottom of recently watched row
			int screenHeight = AppUtils.getRealDisplaySize().y; 
			int brandingMarginTop = getResources()
					.getDimensionPixelOffset(DimenIds.tv_main_branding_margin_top);
			int recentlyWatchedHeight = getResources()
					.getDimensionPixelOffset(
							DimenIds.tv_recently_watched_card_height)
					+ brandingMarginTop;
			int windowTopAlignOffset = getResources().getInteger(DimenIds2.window_top_align_offset);
			int topAlignedOffset = screenHeight - (windowTopAlignOffset + recentlyWatchedHeight);
			navMenuLayout.e(topAlignedOffset);
			navMenuLayout.a(navMenuRows);

			// Set the menu items on the top nav menu
			navMenuRows.a(0, new MenuTabRow());

			navMenuLayout.a(itemClickListener);
			navMenuLayout.a(itemSelectedListener);
			navMenuLayout.childSelectedListener = scrollListener;
			if (navMenuLayout.gridView != null) {
				navMenuLayout.gridView.a(navMenuLayout.childSelectedListener);
			}
			
			// Create the recently watched row
			recentlyWatchedRows = new d_2(rowPresenter);
			
			String headerTitle = Dictionary.getInstance().getString(StringIds.recently_watched_title_text);
			recentlyWatchedHeader = new d0(
					new v_2(headerTitle), recentlyWatchedRows);
			// Index 1 is the position every other method expects for recently watched.
			navMenuRows.a(1, recentlyWatchedHeader);
			recentlyWatchedHeader.b.c = Dictionary.getInstance().getString(
					StringIds.recently_watched_title_text);

			navMenuFragTransaction = new r.k.a.a((r.k.a.i) fm);
			navMenuFragTransaction.a(ViewIds.nav_menu_fragment_container,
					navMenuLayout, FRAG_CONTAINER_TAG);
			navMenuFragTransaction.c();
		}

		//Observe any changes to recording quota to update menu config
		if(recordingSubscription != null) {
			recordingSubscription.unsubscribe();
			recordingSubscription = null;
		}
		recordingSubscription = RecordingManager.instance.getQuotaChanges()
			.a(AndroidSchedulers.a()).c(quotaChange -> {
					// Only a real change of quota type refreshes the menu.
					if(quotaChange.newQuotaType == quotaChange.previousQuotaType)
						return;
					
					RemoteLogHub.getInstance().log(TAG3, EventConstants$LogLevel.DEBUG,
							"Update menu with quota type: " + quotaChange.newQuotaType);				
					// The range 0..1 covers the first row only, the tab row.
					navMenuRows.a_5.b(0, 1);
			});			
	}

	/**
	 * Handles clicking on items in the top menu nav row and bottom recently
	 * watched row.
	 */
	public j0 itemClickListener = new j0() {
		@Override
		public void b(o0.a itemViewHolder,
				Object item, u0.b rowViewHolder, Object rowObj) {
			ContentData contentData;
			final s0 row = (s0) rowObj;
		
			// Debounce clicks
			if ((TimeUtil.serverNowMillis() - lastClickTime < 1000)) {
				return;
			}
			lastClickTime = TimeUtil.serverNowMillis();
			BaseFragment uiFragment = ((UiFlowNavigator) uiFragmentInterface).uiFragment;
			if (uiFragment != null) {
				ChannelChangeHelper channelChangeHelper = uiFragment.channelChangeHelper;
				if (channelChangeHelper != null) {
					channelChangeHelper.currentChannel = null;
				}
			}
		
			// Only content items start playback. Other items only update the debounce time and the
			// channel reset above.
			if (item instanceof ContentData) {
				contentData = (ContentData) item;
		
				PlaybackFlow.checkPlaybackAndLogin(contentData, focusController.headerPresenter, 
						focusController.listenerRef, true);
		
				// Send analytics for clicked content
				Analytics.logContentClick(contentData, "Recently Watched");
				Analytics.send();
			}
		}
	};

	/**
	 * Handles selecting items in the top menu nav row and bottom recently
	 * watched row.
	 */
	public k0 itemSelectedListener = new k0() {
		@Override
		public void a(o0.a itemViewHolder,
				Object item, u0.b rowViewHolder, Object rowObj) {
			final s0 row = (s0) rowObj;
			// Every selection change stops a running preview first.
			focusController.cancelPreview();

			if (rowViewHolder instanceof GridRowPresenter.InlineViewHolder) {
				if (itemViewHolder != null)
					((DraweeCardView) itemViewHolder.a_5).requestFocus();
		
				// Show recently watched channel card preview
				if (item != null && ((ContentData) item).dataType == ContentData.Type.CHANNEL) {
					focusController.focusedViewHolder = itemViewHolder;
					focusController.focusedContent = ((ContentData) item).channelInfo;
					focusController.handler.removeCallbacks(focusController.previewRunnable);
					// The preview starts after 500 ms resting on a channel card. Pending runs are
					// removed first so only the latest selection fires.
					focusController.handler.postDelayed(focusController.previewRunnable, 500);
				}
			}

		}
	};

	public i0 scrollListener = new i0() {
		@Override
		public void a(RecyclerView recyclerView, RecyclerView.a0_2 viewHolder, int dx, int dy) {
			// IDLE dims row 1 and DRAGGING restores it. The alpha of the first grid child is
			// posted, so it is set after this callback returns.
			if (dx == RecyclerView.SCROLL_STATE_IDLE) {
				navMenuLayout.d(false);
				focusController.scheduleFocusPreview(navMenuRows, navMenuLayout, false);
				
			} else if (dx == RecyclerView.SCROLL_STATE_DRAGGING) {
				navMenuLayout.d(true);
				focusController.scheduleFocusPreview(navMenuRows, navMenuLayout, true);
				
			}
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
		// While hidden, all keys go to the base class.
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
				int focusedRowIndex = navMenuLayout.selectedPosition;
				// Play on the recently watched row starts the selected item the same way as a
				// click, but without the click debounce.
				if (focusedRowIndex == 1){
					Object selectedItem = navMenuLayout.d(1).q();
					if (selectedItem instanceof ContentData) {
						PlaybackFlow.checkPlaybackAndLogin(
								(ContentData) selectedItem, focusController.headerPresenter, focusController.listenerRef, true);

						Analytics.logContentClick(
								(ContentData) selectedItem,
								"Recently Watched");
						Analytics.send();

						return true;
					}
				}
				break;

			case KeyEvent.KEYCODE_BACK:
			{
				// Back is consumed only while paused. Otherwise it falls through to the base
				// class.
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
		// Always replaced here. onViewCreated creates one only when this is still null.
		navMenuLayout = new DetailsGridFragment();
        KeyShortcutPresenter keyShortcutPresenter = new KeyShortcutPresenter(uiFragmentInterface, controller);
		rowPresenter = new RecentlyWatchedPresenter(keyShortcutPresenter);
		// Shares rowPresenter so cancelPreview can hide a preview that was started through that
		// presenter.
		focusController = new FocusPreviewController(rowPresenter, uiFragmentInterface, controller);
		navMenuAdapter = new MenuTabRowPresenter(uiFragmentInterface, ((RestClientComponent) AppManager.component).getLoginController());
		
        // Remembered so onStart can detect a profile switch.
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

        if (!AppManager.instance.getPlaybackManager().isPlaying()) {
            if (uiFragmentInterface != null) {
                ((UiFlowNavigator) uiFragmentInterface).enableAutoHide();
            }
        }

        String currentProfileId = ProfileManager.getInstance().getActiveProfileId();
        // On a profile switch, the old profile's rows are cleared before the reload, so they are
        // not shown while the request runs.
        if (!activeProfileId.equals(currentProfileId)) {
            clearRecentlyWatchedRows();
            activeProfileId = currentProfileId;
        }
        loadRecentlyWatched();

        // Re-attaches the rows that onStop detached.
        if (navMenuLayout != null && navMenuRows != null) {
			if (navMenuLayout.f_3 == null)
			{
				navMenuLayout.a(navMenuRows);
			}
		} 
    }


	@Override
	public void onStop() {
		super.onStop();
      	// A pending flow action does not survive a stop.
      	setFlowAction(null);
        if (recentlyWatchedSubscription != null && !recentlyWatchedSubscription.isUnsubscribed()) {
            recentlyWatchedSubscription.unsubscribe();
            recentlyWatchedSubscription = null;
        }

		if(navMenuLayout != null) {
			// Clear the adapter
			navMenuLayout.a((f0)null);
			if(navMenuLayout.g_3 != null)
				navMenuLayout.g_3.setAdapter(null);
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
	 * Setting the header's b to null marks the row as removed. loadRecentlyWatched checks that to
	 * decide whether to insert a new header at index 1.
	 */
	public final void clearRecentlyWatchedRows() {
		if (recentlyWatchedRows != null) {
			recentlyWatchedRows.b();
		}
		if (recentlyWatchedHeader != null) {
			recentlyWatchedHeader.b = null;
			navMenuRows.c(recentlyWatchedHeader);
		}
	}
	
	public final void handlePendingHomeFlow() {
 		if (flowAction != null) {
 			String firstSegment = flowAction.getFirstSegment();
 			// Only "home" and "menu" consume the action. Other segments stay pending.
 			if (firstSegment.equals("home") || firstSegment.equals("menu")) {
 				returnToMenuFocus();
 				flowAction = null;
            }
 		}
	}

   
    public final void handlePendingRecentsFlow() {
        if (flowAction != null && flowAction.getFirstSegment().equals("recents")) {
            // Focus moves to row 1 only when it has items, but the action is consumed either way.
            if (recentlyWatchedRows.a() > 0) {
                navMenuLayout.a(1, true);
            }
            flowAction = null;
        }
    }
	
	/**
	 * Resets row 1 to its first item, then selects the tab row and stops any preview.
	 */
	public final void returnToMenuFocus() {
		navMenuLayout.d(false);
		GridRowPresenter.InlineViewHolder rowViewholder = (GridRowPresenter.InlineViewHolder) navMenuLayout.d(1);
		if (rowViewholder != null) {
			rowViewholder.o.setSelectedPosition(0);
		}
		navMenuLayout.a(0, false);
		focusController.cancelPreview();
	}
	
	@Override
	public void onLoginStateChanged(Boolean isLoggedIn) {
		// Only the tab row is re-bound after a login change.
		if ((navMenuRows != null) && (navMenuRows.a() > 0)) {
			navMenuRows.a_5.b(0, 1);
		}
	}

    public final void loadRecentlyWatched() {

        // An earlier request is cancelled so its late result cannot overwrite this one.
        if (recentlyWatchedSubscription != null && !recentlyWatchedSubscription.isUnsubscribed()) {
            recentlyWatchedSubscription.unsubscribe();
            recentlyWatchedSubscription = null;
        }

        ContentDataSource contentDataSource = DataSourceFactory.create(
                ContentDataSource.Type.RECENTLY_WATCHED);

        List<String> contentTypes;
        // Out of home, VOD is left out unless out-of-home VOD is enabled.
        if (AppUtils.isUserOutOfHome() && !PlaybackUtils.isVodOohEnabled())
            contentTypes = Arrays.asList("channel", "recording", "program");
        else
            contentTypes = Arrays.asList("channel","vod", "recording", "program");

        // The set removes duplicates. Because it is a HashSet, the joined refIds order need not
        // match the list order.
        HashSet<String> refiDs = new HashSet<>();
        RecentsQuery query = new RecentsQuery();
        refiDs.addAll(contentTypes);
        query.completed = Boolean.FALSE.toString();
        query.excludeCompleted = true;
        if (!refiDs.isEmpty()) {
            query.refIds = StringUtils.join(refiDs, ",");
        }
        // The request runs on the io scheduler and results arrive on the main thread.
        recentlyWatchedSubscription = contentDataSource.request(query)
                .b(Schedulers.io())
                .a(15)
                .f()
                .a(AndroidSchedulers.a())
                .a(contentDatas -> {

                        // Three cases: an empty result removes the row; if the row is currently
                        // empty it is filled and its header re-added when removed; otherwise the
                        // existing contents are replaced.
                        if (contentDatas.isEmpty()) {
                            clearRecentlyWatchedRows();
                        } else if (recentlyWatchedRows.a() == 0) {
                            // Update the rows with the recent data
                            recentlyWatchedRows.a(0, contentDatas);
                            // Add the row back into the menu
                            if (recentlyWatchedHeader.b == null) {
                                String title = Dictionary.getInstance().getString(StringIds
                                        .recently_watched_title_text);
                                recentlyWatchedHeader = new d0(
                                        new v_2(title), recentlyWatchedRows);
                                navMenuRows.a(1, recentlyWatchedHeader);
                            }
                            focusController.scheduleFocusPreview(navMenuRows, navMenuLayout, false);
                        } else if (StringUtils.isNotEmpty(contentDatas)) {
                            recentlyWatchedRows.a(contentDatas, new NoOpKeyInterceptor());
                        }
                        // Handled after the update, so the item count check sees the new data.
                        handlePendingRecentsFlow();
                }, throwable -> {

                        // On any error the row is removed rather than left with stale items.
                        clearRecentlyWatchedRows();
                        RemoteLogHub.getInstance()
                                .log(TAG3,
                                        EventConstants$LogLevel.ERROR,
                                        "Error while fetching recently watched content {}",
                                        throwable.getMessage());

                });

    }

    @Override
    public void setFlowAction(FlowAction flowAction) {
        this.flowAction = flowAction;
        // The action is handled now only when visible and resumed. Otherwise it stays pending for
        // onHiddenChanged or the next load.
        if (isVisible() && this.isResumed()) {
            handlePendingHomeFlow();
            handlePendingRecentsFlow();
        }
    }
}
