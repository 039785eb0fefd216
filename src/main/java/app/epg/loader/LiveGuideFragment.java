/*
 * A TV guide screen that hosts two child fragments in separate containers: a program grid
 * (`EpgFragment`) and a catch-up list (`CatchupGuideFragment`). `showEpg` and `showCatchupContent`
 * switch between them by adding or showing one child and hiding the other. Each records the active
 * container id under "fragment_key" in `savedState`. That key drives `focusOverlay`,
 * `onControlsVisibilityChanged` and `getScreenName`, and it lets `onCreateView` rebuild the right
 * child after `onDestroyView` sets `needsRestore`. Key callbacks route D-pad, back, paging, play
 * and record keys to the slide-in overlays and to the visible child. With accessibility on, on
 * devices other than Fire TV, left and right are swallowed.
 */
package app.epg.loader;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import rx.Subscription;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.tv.live.TransitionOverlayLayout;

import app.animation.ContentSource;
import app.R;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.browse.paging.BrowseHelper;
import app.channel.switching.ChannelPicker;
import d.a.a.a.a.tvhome.playback.PlaybackFlow;
import app.factory.FactoryHolder;
import app.epg.catchup.CatchupGuideFragment;
import app.epg.catchup.ChannelRow;
import app.input.keys.KeyNavigator;
import app.input.keys.PlayerNavigationHandler;
import app.recording.RecordingPresenterAdapter;
import app.tv.mainmenu.BaseFragment;
import app.content.util.ContentUtils;
import app.base.AppServices;
import app.di.AppComponent;
import d.a.a.a.b.epg.ChannelItem;
import d.a.a.a.b.epg.EpgFragment;
import d.a.a.a.b.epg.EpgGridView;
import d.a.a.a.b.epg.ProgramItem;
import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content.dictionary.Dictionary;
import app.track.model.StringUtils;

import java.util.List;

import androidx.fragment.app.FragmentTransaction;

/**
 * It implements `PlaybackView` so that `onCreate` can pass this fragment to its
 * `PlayerNavigationHandler`.
 */
public class LiveGuideFragment extends BaseFragment implements PlayerNavigationHandler.PlaybackView {
    /**
     * Created once in `onCreateView` as a `GuideItemClickHandler`. `showEpg` assigns it to the
     * grid's `rowHelper` on every switch.
     */
    public InlineModulePresenter guideAdapter;
    public Animation epgSlideLeftAnimation;
    public Animation epgSlideRightAnimation;
    public Animation catchupSlideLeftAnimation;
    public Animation catchupSlideRightAnimation;
    public Button buttonLive;

    public Button replayButton;
    public ImageView replayArrow;
    public EpgFragment epgFragment;
    public CatchupGuideFragment catchupFragment;
    public TransitionOverlayLayout epgOverlay;
    public TextView clockView;
    public TextView titleView;
    public Subscription subscription;
    public FrameLayout catchupOverlay;
    /**
     * True only when the "uitag" argument is "catch_up". When channels finish loading, it makes
     * the guide call `showDefaultView(true)`.
     */
    public boolean isCatchUp;
    /**
     * Set when a channel is chosen in the grid. The replay button and the left key pass it to
     * `showChannelList`.
     */
    public ChannelItem selectedChannel;
    /**
     * Set from grid selection. The record key reads it in `onKeyUp`.
     */
    public ProgramItem selectedProgram;
    /**
     * Focusable only while catch-up is shown. Gaining focus then opens the catch-up overlay.
     */
    public View navInterceptor;
    /**
     * Set in `onDestroyView` and cleared at the end of `onCreateView`. While it is true,
     * `onCreateView` restores whichever child `savedState` names.
     */
    public boolean needsRestore = false;
    /**
     * Holds only "fragment_key". `getInt` returns 0 when the key is unset, which matches neither
     * container id.
     */
    public Bundle savedState = new Bundle();


    /**
     * Hides the guide filters and the catch-up overlay together. `dataReady` is cleared only if
     * catch-up is visible, undoing what `focusOverlay` sets.
     */
    public final void hideCatchupOverlay() {
        this.epgOverlay.hideFiltersOverlay();
        this.catchupOverlay.setVisibility(View.GONE);
        if (this.isFragmentVisible(this.catchupFragment)) {
            ((CatchupGuideFragment) this.catchupFragment).dataReady = false;
        }
    }

    public final void focusOverlay() {
        // Branches on the child that was shown last, not on what is focused now.
        if (R.id.epg_fragment_container == this.savedState.getInt("fragment_key")) {
            this.epgOverlay.startAnimation(this.epgSlideRightAnimation);
            this.epgOverlay.setVisibility(View.VISIBLE);
            // Focus the first available overlay button, otherwise open the filters
            TransitionOverlayLayout overlay = this.epgOverlay;
            // Focus goes to the first match in this order: local channels, replay, then filter.
            // Filter needs catch-up enabled and the user out of home. If none match, the filters
            // overlay itself opens.
            if (overlay.isLocalChannelsEnabled()) {
                View localChannelsButton = overlay.buttonLocalChannels;
                localChannelsButton.requestFocus();
                ContentUtils.requestAccessibilityFocus(localChannelsButton);
            } else if (overlay.isReplayEnabled()) {
                View replayOverlayButton = overlay.buttonReplay;
                replayOverlayButton.requestFocus();
                ContentUtils.requestAccessibilityFocus(replayOverlayButton);
            } else if (overlay.catchupEnabled && AppUtils.isUserOutOfHome()) {
                View filterButton = overlay.buttonFilter;
                filterButton.requestFocus();
                ContentUtils.requestAccessibilityFocus(filterButton);
            } else {
                overlay.showFiltersOverlay();
            }
        } else {
            // On the catch-up side, the overlay slides in, `dataReady` is set to true, and focus
            // lands on the Live button.
            this.catchupOverlay.startAnimation(this.catchupSlideLeftAnimation);
            this.catchupOverlay.setVisibility(View.VISIBLE);
            ((CatchupGuideFragment) this.catchupFragment).dataReady = true;
            this.buttonLive.requestFocus();
        }
    }

    /**
     * The channel picked falls back in order. Example: for a null argument and a list [A, B], A is
     * used. For an empty list, null is passed.
     */
    public final void showChannelList(boolean isAnimated, ChannelItem selectedChannel) {
        List<ChannelItem> sortedChannels = AppManager.instance.getChannelManager().getChannelList();
        showCatchupContent(sortedChannels, isAnimated,
                selectedChannel != null ? selectedChannel : (sortedChannels.isEmpty() ? null : sortedChannels.get(0)));
    }

    @Override
    public void onControlsVisibilityChanged(boolean visible) {
        // While catch-up is shown, the guide returns without a fade. Otherwise the grid is
        // released if it exists. Both paths then rebuild the overlay buttons.
        if (R.id.catchup_fragment_container == this.savedState.getInt("fragment_key")) {
            this.showEpg(false);
        } else {
            if (this.epgFragment != null && this.epgFragment.isAdded()) {
                EpgGridView epgGrid = this.epgFragment.contentView;
                if (epgGrid != null) {
                    epgGrid.release();
                }
            }
        }
        // Availability is recomputed before `setupButtons`, so the buttons reflect it.
        this.epgOverlay.localChannelsAvailable = AppUtils.hasExternalLocalChannels();
        this.epgOverlay.setupButtons();
    }

    public final void showEpg(boolean fade) {
        this.replayArrow.setVisibility(View.GONE);
        this.setTitle(R.string.epg_title);
        if (this.clockView != null) {
            this.clockView.setVisibility(View.VISIBLE);
        }

        // Both children are looked up again so the references match the current child fragment
        // manager, for example after the view is recreated.
        this.epgFragment = (EpgFragment) this.getChildFragmentManager().findFragmentById(R.id.epg_fragment_container);
        this.catchupFragment = (CatchupGuideFragment) this.getChildFragmentManager().findFragmentById(R.id.catchup_fragment_container);

        // Begin a transaction to hide the catch-up fragment and show the guide
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        // Custom animations apply only to operations added after this call, so it must come before
        // add, show and hide.
        if (fade) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }

        // On first creation the grid gets this fragment's arguments, a listener and `rowHelper`,
        // and is then added. An existing grid only gets `rowHelper` again and is shown.
        if (this.epgFragment == null) {
            this.epgFragment = new EpgFragment();
            this.epgFragment.setArguments(this.getArguments());
            this.epgFragment.listener = new EpgFragment.EpgChannelListener() {
                @Override
                public void onChannelsLoaded(List<ChannelItem> channels) {
                    // The spinner is hidden only while the grid is visible.
                    if (LiveGuideFragment.this.isFragmentVisible(LiveGuideFragment.this.epgFragment)) {
                        ((TvControllerFragment) LiveGuideFragment.this.controller).hideSpinner();
                    }
                    // The two checks are independent. If both hold, `showDefaultView` runs twice,
                    // first with false and then with true.
                    if (LiveGuideFragment.this.flowAction != null && "catchup".equalsIgnoreCase(LiveGuideFragment.this.flowAction.getFirstSegment())) {
                        LiveGuideFragment.this.showDefaultView(false);
                    }
                    if (LiveGuideFragment.this.isCatchUp) {
                        LiveGuideFragment.this.showDefaultView(true);
                    }
                }

                @Override
                public void clearChannels() {
                    ((TvControllerFragment) LiveGuideFragment.this.controller).showSpinner();
                }

                @Override
                public void onChannelSelected(ChannelItem channelItem) {
                    LiveGuideFragment.this.selectedChannel = channelItem;
                    // Choosing a channel opens the side overlay through `focusOverlay`.
                    LiveGuideFragment.this.focusOverlay();
                }

                @Override
                public boolean isActive() {
                    // The grid counts as inactive while the guide overlay is visible.
                    return !LiveGuideFragment.this.isViewVisible(LiveGuideFragment.this.epgOverlay);
                }

                @Override
                public void onProgramSelected(ProgramItem programItem) {
                    LiveGuideFragment.this.selectedProgram = programItem;
                    // A null program leaves `contentData` unchanged. A program that is not airing
                    // sets it to null.
                    if (programItem != null) {
                        ChannelItem channelItem = null;
                        if (programItem.isAiring()) {
                            channelItem = AppManager.instance.getChannelManager().getChannelById(programItem.program.channel_id);
                        }

                        // Example: an airing program on channel X makes `contentData` the live
                        // content for X. An unknown channel id gives null.
                        LiveGuideFragment.this.contentData = (channelItem != null) ? (ContentData) ContentUtils.channelToContentData(channelItem) : null;
                    }

                }
            };

            this.epgFragment.rowHelper = this.guideAdapter;
            transaction.add(R.id.epg_fragment_container, this.epgFragment);
        } else {
            this.epgFragment.rowHelper = this.guideAdapter;
            transaction.show(this.epgFragment);
        }

        // The guide focuses the channel of catch-up's row. It uses the row index only when it is
        // in range and not -1, and otherwise falls back to catch-up's `selectedChannel`.
        if (this.catchupFragment != null && this.catchupFragment.isVisible()) {
            ChannelItem channel;
            int rowIndex = this.catchupFragment.getSelectedPosition();
            if (rowIndex < this.catchupFragment.rowsAdapter.size() && rowIndex != -1) {
                channel = ((ChannelRow) this.catchupFragment.rowsAdapter.get(rowIndex)).channel;
            } else {
                channel = this.catchupFragment.selectedChannel;
            }
            String channelId = channel.id;

            this.epgFragment.contentView.setChannelFocus(channelId, false);
            // Reset to -1 before catch-up is hidden.
            this.catchupFragment.selectedRowPosition = -1;
            transaction.hide(this.catchupFragment);
        }

        // `commitNow` applies the transaction synchronously, so the key and focus changes below
        // follow a settled state.
        transaction.commitNow();
        this.savedState.putInt("fragment_key", R.id.epg_fragment_container);
        // With the guide active, the interceptor no longer takes focus or opens the catch-up
        // overlay.
        this.navInterceptor.setFocusable(false);
        this.navInterceptor.setOnFocusChangeListener(null);
        ContentSource controller = this.controller;
        if (controller != null) {
            ((TvControllerFragment) controller).reportCurrentScreen();
        }

    }

    /**
     * The text comes from the client dictionary. On devices other than Fire TV, the view is
     * excluded from accessibility and the title is announced through the helper instead.
     */
    public final void setTitle(int stringRes) {
        if (this.titleView != null) {
            String title = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary().getString(stringRes);
            this.titleView.setText(title);
            if (AppManager.getDeviceType() != DeviceType.FIRE_TV) {
                titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                AppManager.instance.getAccessibilityHelper().announce(title);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isInitialized = true;
        // A factory-made key navigator is wired to a `PlayerNavigationHandler` that uses this
        // fragment as its playback view. It is stored as `keyEventHandler`.
        KeyNavigator keyNavigator = FactoryHolder.INSTANCE.getProvider().create();
        keyNavigator.setActionHandler(new PlayerNavigationHandler(this, this.uiFragmentInterface, this.controller));
        this.keyEventHandler = keyNavigator;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a transparent-theme wrapper around the given context.
        LayoutInflater themedInflater = inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(),
                R.style.Theme_Transparent));
        ViewGroup view = (ViewGroup) themedInflater.inflate(R.layout.tv_fragment_full_guide, container, false);
        // Kept across view recreation, because only the view is rebuilt, not this fragment.
        if (this.guideAdapter == null) {
            this.guideAdapter = new GuideItemClickHandler(this, this.uiFragmentInterface, this.controller);
        }

        this.clockView = (TextView) view.findViewById(R.id.fullview_header_clock);
        this.titleView = (TextView) view.findViewById(R.id.fullview_header_title);
        this.epgOverlay = (TransitionOverlayLayout) view.findViewById(R.id.epg_transition_overlay);
        this.catchupOverlay = (FrameLayout) view.findViewById(R.id.catchup_transition_overlay);
        this.replayButton = (Button) view.findViewById(R.id.button_replay);
        this.buttonLive = (Button) view.findViewById(R.id.button_live);
        this.buttonLive.setContentDescription(Dictionary.getInstance().getString(R.string.accessibility_live_button));
        this.epgSlideLeftAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.tv_epg_overlay_slide_left);
        this.catchupSlideRightAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.tv_catchup_overlay_slide_right);
        this.epgSlideRightAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.tv_epg_overlay_slide_right);
        this.catchupSlideLeftAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.tv_catchup_overlay_slide_left);
        this.navInterceptor = view.findViewById(R.id.dummy_nav_right_side_interceptor);
        this.replayArrow = (ImageView) view.findViewById(R.id.replay_directional_arrow_right);
        this.epgOverlay.setUiFragmentInterface(this.uiFragmentInterface);

        if (this.getArguments() != null) {
            // Missing "uitag" defaults to "live", so `isCatchUp` stays false.
            this.isCatchUp = "catch_up".equalsIgnoreCase(this.getArguments().getString("uitag", "live"));
        }

        if (this.needsRestore) {
            if (R.id.catchup_fragment_container == this.savedState.getInt("fragment_key")) {
                // A restored catch-up reuses an existing child. If the child must be recreated,
                // its channel list and selection are null.
                this.showCatchupContent((List) null, false, (ChannelItem) null);
            } else {
                this.showEpg(false);
            }
        } else {
            this.showEpg(false);
        }
        timeoutSeconds = 1800;
        this.needsRestore = false;

        // `showCategoryOverlay` reads `flowAction`, so it is called only when `flowAction` exists.
        if (this.flowAction != null) {
            showCategoryOverlay();
        }


        // Out of home, the click does nothing. The left key in `onChannelChangeKey` follows the
        // same rule.
        this.replayButton.setOnClickListener(clicked -> {
            if (!AppUtils.isUserOutOfHome()) {
                showChannelList(true, selectedChannel);
                hideCatchupOverlay();
            }
        });
        // When the guide overlay finishes sliding out, both overlays are hidden and the grid
        // layout is reset.
        this.epgSlideLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                LiveGuideFragment.this.hideCatchupOverlay();
                LiveGuideFragment.this.epgFragment.contentView.resetLayout();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Set before `super` so the next `onCreateView` restores the last child.
        this.needsRestore = true;
        super.onDestroyView();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the visible child is told about the hidden change.
        if (this.epgFragment != null && this.epgFragment.isVisible()) {
            this.epgFragment.onHiddenChanged(hidden);
        }

        if (this.catchupFragment != null && this.catchupFragment.isVisible()) {
            this.catchupFragment.onHiddenChanged(hidden);
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((UiFlowNavigator) this.uiFragmentInterface).enableAutoHide();
        // Any earlier clock subscription is dropped first, so only one ticker updates `clockView`.
        if (this.subscription != null) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }

        this.subscription = BrowseHelper.startClock(this.clockView);
    }

    @Override
    public void onStop() {
        if (this.subscription != null) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }

        ((TvControllerFragment) this.controller).hideSpinner();
        super.onStop();
    }

    public void showCategoryOverlay() {
        String category = this.flowAction.getLastSegment();
        // Opens the filters only when the last flow segment is "category", ignoring case.
        if (StringUtils.isNotEmpty((CharSequence) category) && "category".equalsIgnoreCase(category)) {
            this.epgOverlay.startAnimation(this.epgSlideRightAnimation);
            this.epgOverlay.setVisibility(View.VISIBLE);
            this.epgOverlay.showFiltersOverlay();
        }

    }

    public final void showCatchupContent(List<ChannelItem> channels, boolean fade, ChannelItem selectedChannel) {
        // Each switch to catch-up records "USER"/"content_changed" as the end reason in the shared
        // media stats.
        MediaStats mediaStats = RemoteLogHub.getInstance().mediaStats;
        mediaStats.VideoEndReason = "USER";
        mediaStats.VideoEndReasonDetail = "content_changed";
        this.replayArrow.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        if (fade) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }

        // `channels`, `recordingService` and `dataProvider` are set only when the child is
        // created. For a reused child, the `channels` argument is ignored.
        if (this.catchupFragment == null) {
            this.catchupFragment = new CatchupGuideFragment();
            if (selectedChannel != null) {
                this.catchupFragment.selectedChannel = selectedChannel;
            }
            this.catchupFragment.recordingService = this.uiFragmentInterface;
            this.catchupFragment.dataProvider = this.controller;
            this.catchupFragment.channels = channels;
            transaction.add(R.id.catchup_fragment_container, this.catchupFragment);
        } else {
            // A null channel keeps the child's previous selection.
            if (selectedChannel != null) {
                this.catchupFragment.selectedChannel = selectedChannel;
            }
            transaction.show(this.catchupFragment);
        }

        if (this.epgFragment != null && this.epgFragment.isVisible()) {
            // The grid's focus is restored before it is hidden.
            this.epgFragment.restoreFocus();
            transaction.hide(this.epgFragment);
        }

        // This commit runs asynchronously and does not throw after state is saved. The child may
        // not be attached yet when the lines below run.
        transaction.commitAllowingStateLoss();
        this.savedState.putInt("fragment_key", R.id.catchup_fragment_container);
        // With "fragment_key" already set to catch-up, `focusOverlay` opens the catch-up overlay.
        // The Live button is then bound to return to the guide.
        View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
            if (isVisible() && hasFocus) {
                LiveGuideFragment.this.focusOverlay();
                LiveGuideFragment.this.buttonLive.setOnClickListener(e -> {
                    LiveGuideFragment.this.showEpg(true);
                    LiveGuideFragment.this.hideCatchupOverlay();
                });
            }

        };
        this.navInterceptor.setFocusable(true);
        this.navInterceptor.setOnFocusChangeListener(focusListener);
        // With accessibility on, focusing the replay arrow opens the overlay the same way.
        if (AppManager.instance.getAccessibilityHelper().isEnabled()) {
            this.replayArrow.setFocusable(true);
            this.replayArrow.setOnFocusChangeListener(focusListener);
        }

        this.setTitle(R.string.catchup_title);
        if (this.clockView != null) {
            // INVISIBLE keeps the clock's layout space, unlike GONE.
            this.clockView.setVisibility(View.INVISIBLE);
        }

        ContentSource controller = this.controller;
        if (controller != null) {
            ((TvControllerFragment) controller).reportCurrentScreen();
        }
    }

    public final void showDefaultView(boolean fade) {
        // Does nothing unless the client config enables "show_catchup". Out of home, the overlay
        // is opened; otherwise the catch-up list opens at the initial channel.
        if (AppServices.getClientConfig().getBoolean("show_catchup")) {
            if (AppUtils.isUserOutOfHome()) {
                focusOverlay();
            } else {
                showChannelList(fade, ChannelPicker.findInitialChannel());
            }
        }
    }

    @Override
    public boolean onChannelChangeKey(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        // A true return means the key is consumed.
        if (this.shouldInterceptDpad(keyCode)) {
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    && this.isViewVisible(this.replayButton)
                    && this.replayButton.isFocused()) {
                // Consumed even out of home, when nothing changes.
                if (!AppUtils.isUserOutOfHome()) {
                    this.showChannelList(true, this.selectedChannel);
                    this.hideCatchupOverlay();
                }

                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    && this.isViewVisible(this.buttonLive)
                    && this.buttonLive.isFocused()) {
                this.showEpg(true);
                this.hideCatchupOverlay();
                return true;
            }

            // Sliding is skipped while an animation is running. The listener set in `onCreateView`
            // hides the overlay when the slide ends.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    && this.isViewVisible(this.epgOverlay)
                    && this.epgOverlay.getAnimation() == null) {
                this.epgOverlay.startAnimation(this.epgSlideLeftAnimation);
                return true;
            }

            // Key code 19 is consumed only while catch-up is visible and on its first row.
            return this.isFragmentVisible(this.catchupFragment)
                    && keyCode == 19
                    && ((CatchupGuideFragment) this.catchupFragment).getSelectedPosition() == 0;
        }
    }

    public final boolean shouldInterceptDpad(int keyCode) {
        // On Fire TV nothing is intercepted. Elsewhere, left and right are swallowed only while
        // accessibility is enabled.
        if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            return false;
        } else {
            return AppManager.instance.getAccessibilityHelper().isEnabled()
                    && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
        }
    }

    @Override
    public boolean onKeyUp(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        if (this.shouldInterceptDpad(keyCode)) {
            return true;
        } else {
            // Closing the catch-up overlay does not return, so the key still reaches
            // `super.onKeyUp`.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && this.isViewVisible(this.catchupOverlay)) {
                this.catchupOverlay.startAnimation(this.catchupSlideRightAnimation);
                this.hideCatchupOverlay();
            } else {
                if (this.isFragmentVisible(this.epgFragment)) {
                    EpgFragment epg = this.epgFragment;
                    // The first back press only clears an active grid selection.
                    if (keyCode == KeyEvent.KEYCODE_BACK && epg.contentView.isSelectionActive()) {
                        epg.contentView.clearSelection();
                        return true;
                    }
                    // Each paging key clears the selection before scrolling.
                    if (keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                        epg.contentView.clearSelection();
                        epg.contentView.pageUp();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
                        epg.contentView.clearSelection();
                        epg.contentView.pageDown();
                        return true;
                    }
                }

                if (this.isFragmentVisible(this.catchupFragment)) {
                    CatchupGuideFragment catchup = this.catchupFragment;
                    // Back or up closes an open preview before any back handling below.
                    if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_UP)
                            && catchup.previewController.isShowing()) {
                        catchup.hidePreview();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                        // Playback starts only on key-up, but the play key is consumed either way.
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            ContentData currentContent = catchup.selectedContent;
                            if (currentContent != null) {
                                PlaybackFlow.checkPlaybackAndLogin(currentContent, catchup.recordingService, catchup.dataProvider, false);
                            }
                        }
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
                        catchup.hidePreview();
                        catchup.tileCache.scrollToTop(catchup.getVerticalGridView());
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
                        catchup.hidePreview();
                        catchup.tileCache.scrollToBottom(catchup.getVerticalGridView());
                        return true;
                    }
                }

                // Back closes, in order: the guide overlay, then the catch-up overlay, then the
                // catch-up screen itself, which returns to the guide.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (this.isViewVisible(this.epgOverlay)) {
                        LinearLayout filtersOverlay = this.epgOverlay.filtersOverlay;
                        // If the filters are open and catch-up is enabled, only the filters slide
                        // out. Otherwise the whole overlay slides out, unless it is already
                        // animating.
                        if (filtersOverlay.getVisibility() == View.VISIBLE && this.epgOverlay.catchupEnabled) {
                            this.epgOverlay.filtersOverlay.startAnimation(this.epgOverlay.filterSlideAnimation);
                        } else if (this.epgOverlay.getAnimation() == null) {
                            this.epgOverlay.startAnimation(this.epgSlideLeftAnimation);
                        }

                        this.epgFragment.restoreFocus();
                        return true;
                    }

                    if (this.isViewVisible(this.catchupOverlay)) {
                        this.catchupOverlay.startAnimation(this.catchupSlideRightAnimation);
                        this.hideCatchupOverlay();
                        if (this.catchupFragment.getView() != null) {
                            this.catchupFragment.getView().requestFocus();
                        }
                        return true;
                    }

                    if (this.isFragmentVisible(this.catchupFragment)) {
                        this.showEpg(true);
                        return true;
                    }
                } else if (KeyEvent.KEYCODE_MEDIA_RECORD == keyCode && this.isFragmentVisible(this.epgFragment) && !this.isViewVisible(this.epgOverlay)) {
                    if (this.selectedProgram != null && this.selectedProgram.getProgram() != null) {
                        ContentData contentData = ContentUtils.programToContentData(this.selectedProgram.getProgram());
                        // Created on first use and reused for later recordings.
                        if (this.detailsHelper == null) {
                            this.detailsHelper = new RecordingPresenterAdapter(this.getContext(), this.uiFragmentInterface, this.controller);
                        }

                        this.detailsHelper.recordContent(contentData, (hasFocus, recordResultType) -> {
                            // When the callback's first flag is true, the grid is released.
                            if (hasFocus) {
                                EpgGridView epgGrid = this.epgFragment.contentView;
                                if (epgGrid != null) {
                                    epgGrid.release();
                                }
                            }

                        });
                    }

                    return true;
                }
            }

            return super.onKeyUp(keyEvent);
        }
    }

    /**
     * A null fragment counts as not visible.
     */
    public final boolean isFragmentVisible(Fragment fragment) {
        return fragment != null && fragment.isVisible();
    }

    /**
     * A null view counts as not visible.
     */
    public final boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @Override
    public String getScreenName() {
        // Any key other than the guide container, including the unset value 0, reports
        // "Live/Catchup".
        return R.id.epg_fragment_container == this.savedState.getInt("fragment_key") ? "Live/EPG" : "Live/Catchup";
    }
}
