/*
 * Runs the TV UI layer over one FragmentManager: it pushes, replaces and pops screens in ui_frame,
 * shows and hides a loading fragment, hides the UI after a timeout and builds detail screens from
 * ContentData. uiFragment holds the current screen and is reassigned by each push, replace or pop
 * before the transaction is committed, so later calls see the new screen at once. Every
 * transaction goes through commitTransaction, which commits with state loss allowed while
 * canTransact is true and otherwise queues it in pendingTransactions. Auto-hide runs in a chain:
 * autoHideTimer calls scheduleHideUI, which starts an Rx timer ending in hideUI, and showUI
 * restarts the chain through resetAutoHideTimer.
 */
package app.animation;

import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import rx.Observable;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.FlowAction;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.analytics.RemoteLogHub;
import app.channel.switching.LoadingFragment;
import app.data.rx.DelayedAction;
import app.deeplink2.DeepLinkUrls;
import app.movies.MovieDetailsFragment;
import app.movies.MovieRecordingDetailsFragment;
import d.a.a.a.a.i1.recordings.EpisodeRecordingDetails;
import d.a.a.a.a.i1.recordings.RecordingDetailsBase;
import d.a.a.a.a.i1.recordings.ScheduledRecordingDetails;
import app.search.SearchFragment;
import app.search.SearchFragment2;
import app.search.VoiceSearchFragment;
import app.shows.browse.DetailsSeriesEpisodeFragment;
import app.subscribe.TimeUtil;
import app.tv.mainmenu.BaseFragment;
import app.tv.mainmenu.MainMenuFragment;
import app.tv.mainmenu.UiFragmentInterface;
import app.track.model.StringUtils;
import app.util.TextBuilders;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import rx.schedulers.Schedulers;

/**
 * Keeps one UI fragment in ui_frame plus a loading fragment, and hides the UI on a timer. Tags are
 * numeric strings: the base fragment is "0" and each push is tagged one above the count from
 * fragmentManager.getBackStackEntryCount(), which doPop relies on to find the fragment below the top.
 */
public class UiFlowNavigator implements UiFragmentInterface {
    public FragmentActivity activity;

    /**
     * Looked up once in the constructor; show and hide transactions toggle this same instance.
     */
    public LoadingFragment loadingFragment;

    public FragmentManager fragmentManager;

    /**
     * The screen currently on top; null until the first push or replace, and set from tag lookups
     * when popping.
     */
    public BaseFragment uiFragment;

    /**
     * Set true in the constructor; while false, commitTransaction queues transactions and
     * replaceUIFragment and doPop refuse to run.
     */
    public boolean canTransact;
    public ContentSource flowController;
    /**
     * Transactions held back while canTransact is false, kept in call order.
     */
    public List<FragmentTransaction> pendingTransactions;
    /**
     * When off, scheduleHideUI and resetAutoHideTimer return without starting a timer;
     * enableAutoHide turns it back on.
     */
    public boolean autoHideEnabled = true;
    public DelayedAction autoHideTimer;
    /**
     * True when Build.MODEL equals AFTT ignoring case; showUI and hideUI then skip custom
     * animations.
     */
    public boolean isAfttDevice;
    /**
     * The pending hide timer; cancelAutoHide unsubscribes it and clears the field.
     */
    public Subscription hideSubscription;


    public UiFlowNavigator(FragmentActivity activity, FragmentManager fragmentManager, ContentSource flowController) {
        this.autoHideTimer = new DelayedAction(this::scheduleHideUI, null, 3L);
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.flowController = flowController;
        // The loading fragment must already be in the fragment manager; a missing one leaves the
        // field null and the next statements throw NullPointerException.
        this.loadingFragment = (LoadingFragment) fragmentManager.findFragmentById(ViewIds.loading_fragment);
        LoadingFragment loadingFragment = this.loadingFragment;
        loadingFragment.uiFragmentInterface = this;
        loadingFragment.controller = flowController;
        this.pendingTransactions = new ArrayList();
        this.canTransact = true;
        String model = Build.MODEL;
        this.isAfttDevice = "AFTT".equalsIgnoreCase(model);
        // Starts the first auto-hide cycle as soon as the navigator exists.
        this.autoHideTimer.schedule();
    }

    public void pushUIFragment(BaseFragment baseFragment, boolean animate) {
        if (baseFragment == null) {
            RemoteLogHub.getInstance().log("p0", EventConstants.LogLevel.WARN, "UI Fragment is null", new Object[0]);
            return;
        }
        ((TvControllerFragment) this.flowController).backgroundPlaybackFragment.onUiFragmentPushed();
        // Kept only for the log line; uiFragment switches to the new screen before the commit
        // runs.
        Fragment previousFragment = this.uiFragment;
        this.uiFragment = baseFragment;
        baseFragment.setUiFragmentInterface(this);
        this.uiFragment.setController(this.flowController);
        FragmentManager fragmentManagerImpl = this.fragmentManager;
        // The tag is one above the current depth. With two entries on the back stack the new
        // screen is tagged "3", and doPop later finds the screen below it by depth.
        String tag = String.valueOf(fragmentManagerImpl.getBackStackEntryCount() + 1);
        FragmentTransaction transaction = fragmentManagerImpl.beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(AnimationIds.tv_fade_in, AnimationIds.tv_fade_out);
        } else {
            // A push without animation sets no transition instead of setting the fade pair.
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        }
        transaction.replace(ViewIds.ui_frame, baseFragment, tag);
        // The back-stack entry is what lets doPop and popToFirstFragment undo this push.
        transaction.addToBackStack((String) null);
        commitTransaction(transaction);
        // Commits are asynchronous, so the depth logged here may not yet include this push.
        RemoteLogHub.getInstance().log("p0", EventConstants.LogLevel.DEBUG, "Push UI fragment {} with tag {} previous fragment {} with tag {} back stack size {}", new Object[]{this.uiFragment, tag, previousFragment, previousFragment != null ? previousFragment.getTag() : "NA", Integer.valueOf(fragmentManagerImpl.getBackStackEntryCount())});
    }

    public void replaceUIFragment(BaseFragment baseFragment) {
        if (baseFragment == null) {
            RemoteLogHub.getInstance().log("p0", EventConstants.LogLevel.WARN, "UI Fragment is null", new Object[0]);
            return;
        }
        // While canTransact is false this returns instead of queueing like a push, and the current
        // screen stays as it was.
        if (!this.canTransact) {
            RemoteLogHub.getInstance().log("p0", EventConstants.LogLevel.WARN, "Can't call replaceUIFragment while app is onSaveInstanceState", new Object[0]);
            return;
        }
        baseFragment.setUiFragmentInterface(this);
        baseFragment.setController(this.flowController);
        FragmentManager manager = this.fragmentManager;
        Fragment previousFragment = this.uiFragment;
        this.uiFragment = baseFragment;
        FragmentManager fragmentManagerImpl = manager;
        if (fragmentManagerImpl == null) {
            throw null;
        }
        FragmentTransaction transaction = fragmentManagerImpl.beginTransaction();
        transaction.setCustomAnimations(AnimationIds.tv_fade_in, AnimationIds.tv_fade_out);
        String tag = "0";
        // With entries on the stack, the top entry is popped and the new screen is added again
        // under the previous tag, so the depth and the numeric tags doPop relies on stay the same.
        // The pop is queued before this transaction's commit, so it runs first.
        if (fragmentManagerImpl.getBackStackEntryCount() > 0) {
            FragmentManager popManager = this.fragmentManager;
            popManager.popBackStack();
            if (previousFragment != null) {
                tag = previousFragment.getTag();
                transaction.replace(ViewIds.ui_frame, baseFragment, tag);
                transaction.addToBackStack((String) null);
            }
        } else if (previousFragment != null) {
            tag = previousFragment.getTag();
            transaction.replace(ViewIds.ui_frame, baseFragment, tag);
        } else {
            // With no screen at all, the new one becomes the base tagged "0".
            transaction.replace(ViewIds.ui_frame, baseFragment, tag);
        }
        commitTransaction(transaction);
        RemoteLogHub.getInstance().log("p0", EventConstants.LogLevel.DEBUG, "Replace UI fragment {} with fragment {} tag {} back stack size {}", new Object[]{previousFragment, this.uiFragment, tag, Integer.valueOf(fragmentManagerImpl.getBackStackEntryCount())});
    }

    public void hideLoadingFragment() {
        RemoteLogHub instance = RemoteLogHub.getInstance();
        instance.logDebug("p0", "hideLoadingFragment");
        FragmentManager manager = this.fragmentManager;
        FragmentManager fragmentManagerImpl = manager;
        if (fragmentManagerImpl == null) {
            throw null;
        }
        FragmentTransaction transaction = fragmentManagerImpl.beginTransaction();
        // Hides rather than removes, so showLoadingFragment can reveal the same instance later.
        transaction.hide((Fragment) this.loadingFragment);
        commitTransaction(transaction);
    }

    public final void hideUI() {
        Fragment fragment = this.uiFragment;

        // Skips when there is no screen, when it is already hidden, or when it has no context
        // because it is not attached.
        if (fragment != null && !fragment.isHidden() && this.uiFragment.getContext() != null) {
            RemoteLogHub instance = RemoteLogHub.getInstance();
            instance.logDebug("p0", "hideUI");
            FragmentManager fragmentManagerImpl = this.fragmentManager;
            if (fragmentManagerImpl == null) {
                throw null;
            }
            FragmentTransaction transaction = fragmentManagerImpl.beginTransaction();
            if (!this.isAfttDevice) {
                transaction.setCustomAnimations(AnimationIds.tv_fade_in, AnimationIds.tv_fade_out);
            }
            transaction.hide((Fragment) this.uiFragment);
            commitTransaction(transaction);
            this.uiFragment.setUserVisibleHint(false);
        }

        // Runs whether or not anything was hidden, so every hideUI call ends the pending timer.
        cancelAutoHide();
    }

    public final void scheduleHideUI() {

        // Cancelling first keeps a single hide timer in hideSubscription.
        cancelAutoHide();

        if (!this.autoHideEnabled) {
            return;
        }
        BaseFragment fragment = this.uiFragment;
        // Waits the screen's timeoutSeconds minus 3, never below zero: 10 gives 7 seconds, no
        // screen gives 5 - 3 = 2, and 2 gives 0.
        int delaySeconds = Math.max((fragment != null ? fragment.timeoutSeconds : 5) - 3, 0);


        // The timer waits on the io scheduler but delivers on the main thread, where hideUI can
        // run fragment transactions.
        Subscription subscription = Observable.timer((long) delaySeconds, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).toSingle().subscribe(new SingleSubscriber<Long>() {
            @Override
            public void onError(Throwable error) {
                unsubscribe();
            }

            @Override
            public void onSuccess(Long value) {
                UiFlowNavigator.this.hideUI();
                unsubscribe();

            }
        });
        // Stored so that cancelAutoHide, and through it resetAutoHideTimer and hideUI, can stop
        // the timer before it fires.
        this.hideSubscription = subscription;
    }

    public void popUI() {
        // The UI is shown only when a pop was reported; the main menu is never popped.
        if (doPop(true)) {
            showUI();
        }
    }

    public void dismissUI() {
        // The pop is queued rather than immediate, and hideUI then acts on the screen that
        // popToFirstFragment assigned from tag "0".
        popToFirstFragment(false);
        hideUI();
    }

    public void resetUI() {
        // Same queued pop as dismissUI, but the base screen is shown afterwards.
        popToFirstFragment(false);
        showUI();
    }

    public void resetAutoHideTimer() {
        cancelAutoHide();
        if (!this.autoHideEnabled) {
            return;
        }
        // Emits on the DelayedAction's trigger instead of starting the Rx timer directly; that
        // DelayedAction was built with scheduleHideUI as its callback.
        this.autoHideTimer.trigger.onNext(true);
    }

    public final void showUI() {
        Fragment fragment = this.uiFragment;
        // Only a hidden screen is shown; calling this on a visible one leaves the auto-hide timer
        // untouched.
        if (fragment != null && fragment.isHidden()) {
            RemoteLogHub instance = RemoteLogHub.getInstance();
            instance.log("p0", EventConstants.LogLevel.DEBUG, "showUI", new Object[0]);
            // Showing the main menu also hides the loading fragment.
            if (this.uiFragment instanceof MainMenuFragment) {
                RemoteLogHub menuLogHub = RemoteLogHub.getInstance();
                menuLogHub.log("p0", EventConstants.LogLevel.DEBUG, "MenuFragment showing. Hide Loading Fragment", new Object[0]);
                hideLoadingFragment();
            }
            FragmentManager manager = this.fragmentManager;
            FragmentManager fragmentManagerImpl = manager;
            if (fragmentManagerImpl == null) {
                throw null;
            }
            FragmentTransaction transaction = fragmentManagerImpl.beginTransaction();
            if (!this.isAfttDevice) {
                // Showing uses tv_menu_hide as the exit animation, where hiding and pushing use
                // tv_fade_out.
                transaction.setCustomAnimations(AnimationIds.tv_fade_in, AnimationIds.tv_menu_hide);
            }
            transaction.show(this.uiFragment);
            commitTransaction(transaction);
            this.uiFragment.setUserVisibleHint(true);
            // Every show restarts auto-hide.
            resetAutoHideTimer();
        }
    }

    public void pushUIFragmentIfDifferent(BaseFragment baseFragment) {
        if (baseFragment == null) {
            RemoteLogHub.getInstance().log("p0", EventConstants.LogLevel.WARN, "UI Fragment is null", new Object[0]);
            return;
        }
        Fragment fragment = this.uiFragment;
        // Compares exact classes, so a screen of the same class as the current one is dropped
        // without a push, even if it holds different content.
        if (fragment == null || fragment.getClass() != baseFragment.getClass()) {
            Fragment previousFragment = this.uiFragment;
            this.uiFragment = baseFragment;
            baseFragment.setUiFragmentInterface(this);
            this.uiFragment.setController(this.flowController);
            FragmentManager manager = this.fragmentManager;
            FragmentManager fragmentManagerImpl = manager;
            String tag = String.valueOf(fragmentManagerImpl.getBackStackEntryCount() + 1);
            FragmentTransaction transaction = fragmentManagerImpl.beginTransaction();
            transaction.setCustomAnimations(AnimationIds.tv_fade_in, AnimationIds.tv_fade_out);
            // Unlike pushUIFragment, this adds instead of replacing.
            transaction.add(ViewIds.ui_frame, baseFragment, tag);
            // Because it adds, the previous screen stays in ui_frame underneath, and popping this
            // entry removes only the added screen.
            transaction.addToBackStack((String) null);
            commitTransaction(transaction);
            RemoteLogHub.getInstance().logDebug("p0", "Push UI fragment {} with tag {} previous fragment {} with tag {} back stack size {}", this.uiFragment, tag, previousFragment, previousFragment != null ? previousFragment.getTag() : "NA", Integer.valueOf(manager.getBackStackEntryCount()));
        }
    }

    public void enableAutoHide() {
        // Also restarts the timer, so the UI hides after the usual delay counted from this call.
        this.autoHideEnabled = true;
        resetAutoHideTimer();
    }

    public void showLoadingFragment(ContentData contentData) {
        RemoteLogHub.getInstance().log("p0", EventConstants.LogLevel.DEBUG, "showLoadingFragment", new Object[0]);
        LoadingFragment loadingFragment = this.loadingFragment;
        // Rebinds the fragment to this navigator and controller on every show.
        loadingFragment.uiFragmentInterface = this;
        loadingFragment.controller = this.flowController;
        // Reset the playback header and bind it to the content being loaded
        loadingFragment.channelInfoViewHolder.getProgramInfoView().setVisibility(4);
        loadingFragment.channelInfoViewHolder.getAirtimeInfoView().setVisibility(4);
        loadingFragment.channelInfoViewHolder.getMediaQualityView().setVisibility(8);
        loadingFragment.mPlaybackHeaderViewBinder.bindContent(loadingFragment.channelInfoViewHolder, contentData);
        // The load start time is stamped before the show is committed.
        this.loadingFragment.loadStartTimeMs = TimeUtil.currentTime();
        FragmentManager manager = this.fragmentManager;
        FragmentManager fragmentManagerImpl = manager;
        if (fragmentManagerImpl == null) {
            throw null;
        }
        FragmentTransaction transaction = fragmentManagerImpl.beginTransaction();
        transaction.show(this.loadingFragment);
        commitTransaction(transaction);
    }

    public void showContent(ContentData contentData) {
        BaseFragment createFragment = createFragment(contentData, null);
        // createFragment returns null for null content and for data type ordinals 1, 2 and 10; in
        // those cases nothing is pushed.
        if (createFragment != null) {
            pushUIFragment(createFragment, true);
        }
    }

    public void showHome(FlowAction flowAction) {
        // Does nothing when the current screen is a SearchFragment.
        if (!(this.uiFragment instanceof SearchFragment)) {
            // Device type ordinal 3 gets SearchFragment2; any other gets VoiceSearchFragment.
            BaseFragment searchFragment = AppManager.getDeviceType().ordinal() != 3 ? new VoiceSearchFragment() : new SearchFragment2();
            if (flowAction != null) {
                // A null flowAction leaves the new screen's flowAction as it was created.
                searchFragment.flowAction = flowAction;
            }
            pushUIFragment(searchFragment, true);
        }
    }

    public final boolean commitTransaction(FragmentTransaction transaction) {
        if (transaction == null) {
            return false;
        }
        // Returns true only when committed now; a queued transaction returns false and is kept in
        // pendingTransactions.
        if (this.canTransact) {
            transaction.commitAllowingStateLoss();
            return true;
        }
        this.pendingTransactions.add(transaction);
        return false;
    }

    public final boolean doPop(boolean immediate) {
        Fragment previousFragment = this.uiFragment;
        // The main menu is the bottom screen and is never popped.
        if (previousFragment instanceof MainMenuFragment) {
            return false;
        }
        if (!this.canTransact) {
            RemoteLogHub.getInstance().log("p0", EventConstants.LogLevel.WARN, "Can't call doPop while app is onSaveInstanceState", new Object[0]);
            return false;
        }

        FragmentManager manager = this.fragmentManager;
        int stackSize = manager.getBackStackEntryCount();
        RemoteLogHub.getInstance().log("p0", EventConstants.LogLevel.DEBUG, "Pop: stack size before pop: {}", new Object[]{Integer.valueOf(stackSize)});
        boolean popped = false;
        if (stackSize > 0) {
            // The screen below the top carries tag depth minus one: with three entries the top is
            // "3" and "2" becomes current. uiFragment is set before popping, and becomes null if
            // no fragment has that tag.
            this.uiFragment = (BaseFragment) manager.findFragmentByTag(String.valueOf(stackSize - 1));
            // A queued pop counts as popped without waiting, while popBackStackImmediate reports
            // whether anything was removed.
            if (!immediate) {
                FragmentManager fragmentManagerImpl = manager;
                fragmentManagerImpl.popBackStack();
                popped = true;
            } else {
                popped = manager.popBackStackImmediate();
            }
            if (popped) {
                String tag = String.valueOf(manager.getBackStackEntryCount());
                RemoteLogHub.getInstance().log("p0", EventConstants.LogLevel.DEBUG, "Pop: look up fragment with tag {}", new Object[]{tag});
                Fragment currentFragment = this.uiFragment;
                RemoteLogHub.getInstance().log("p0", EventConstants.LogLevel.DEBUG, "Pop ({}) to UI fragment {} with tag {} from fragment {} back stack size {}", new Object[]{Boolean.valueOf(popped), currentFragment, currentFragment != null ? currentFragment.getTag() : "", previousFragment, Integer.valueOf(manager.getBackStackEntryCount())});
            }
        }
        return popped;
    }

    public final void popToFirstFragment(boolean immediate) {
        FragmentManager manager = this.fragmentManager;
        String firstTag = "0";
        int stackSize = manager.getBackStackEntryCount();
        try {
            if (stackSize > 0) {
                // Flag 1 is POP_BACK_STACK_INCLUSIVE, so popping to the first entry's id removes
                // that entry too and leaves only the base fragment.
                int id = manager.getBackStackEntryAt(0).getId();
                if (immediate) {
                    manager.popBackStackImmediate(id, 1);
                } else {
                    manager.popBackStack(id, 1);
                }
            }
            // uiFragment is set to the base tagged "0" even when the pop is only queued.
            this.uiFragment = (BaseFragment) manager.findFragmentByTag(firstTag);
        } catch (IllegalStateException e) {
            RemoteLogHub.getInstance().log("p0", EventConstants.LogLevel.ERROR, TextBuilders.newBuilderOf("popToFirstFragment failed: ").append(e.getMessage()).toString(), new Object[0]);
        }
    }

    public void cancelAutoHide() {
        // Can be called repeatedly; with no timer pending it only clears the field.
        Subscription subscription = this.hideSubscription;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        this.hideSubscription = null;
    }

    public BaseFragment createFragment(ContentData contentData, Bundle bundle) {
        String network;
        BaseFragment baseFragment = null;
        RecordingDetailsBase recordingDetails;
        if (contentData == null) {
            return null;
        }
        boolean navigateToRecordingDetails = false;
        // A given bundle is copied, so keys added below never reach the caller's bundle. Only a
        // given bundle can set the recording-details flag and the network.
        if (bundle == null) {
            network = null;
            bundle = new Bundle();
        } else {
            bundle = new Bundle(bundle);
            navigateToRecordingDetails = bundle.getBoolean("NavigateToRecordingDetails");
            network = bundle.getString("network");
        }
        String resolveDetailsRef = DeepLinkUrls.resolveDetailsRef(contentData, network);
        String refId = contentData.contentId;
        int contentTypeValue = contentData.dataType.ordinal();
        String sharedRefId = contentData.getSharedRefId();
        String refType = contentData.refType;
        // Branches on the data type's ordinal. Ordinals 1, 2 and 10 leave baseFragment null, so no
        // arguments are set and null is returned.
        switch (contentData.dataType.ordinal()) {
            case 0:
                // Ordinal 0 opens the network category with its title. Its arguments are set again
                // below with the common keys added to the same bundle.
                baseFragment = BaseFragment.createFragmentForCategory("network");
                bundle.putString("network_title", contentData.title);
                baseFragment.setArguments(bundle);
                break;
            case 1:
            case 2:
            case 10:
                break;
            case 6:
                // Movies open movie details or movie recording details; other content opens series
                // recording details or episode details, chosen by the NavigateToRecordingDetails
                // flag.
                if (ContentData.ContentType.MOVIE == contentData.contentType) {
                    if (navigateToRecordingDetails) {
                        MovieRecordingDetailsFragment movieRecordingDetailsFragment = new MovieRecordingDetailsFragment();
                        movieRecordingDetailsFragment.contentData2 = contentData;
                        baseFragment = movieRecordingDetailsFragment;
                    } else {
                        baseFragment = new MovieDetailsFragment();
                    }
                } else if (navigateToRecordingDetails) {
                    // RecordingDetailsType defaults to 1, which picks episode recording details;
                    // any other value picks scheduled recording details.
                    if (bundle.getInt("RecordingDetailsType", 1) == 1) {
                        recordingDetails = new EpisodeRecordingDetails();
                    } else {
                        recordingDetails = new ScheduledRecordingDetails();
                    }
                    recordingDetails.setSeries(contentData);
                    baseFragment = recordingDetails;
                } else {
                    baseFragment = new DetailsSeriesEpisodeFragment();
                }
                // Without a series, the recording id and its program id go into the arguments,
                // which requires contentData.recording to be non-null.
                if (contentData.series == null) {
                    bundle.putString("recordingid", contentData.recording.id);
                    bundle.putString("refprogramid", contentData.recording.program_id);
                }
                break;
            case 5:
            case 7:
                if (navigateToRecordingDetails) {
                    if (bundle.getInt("RecordingDetailsType", 1) == 1) {
                        recordingDetails = new EpisodeRecordingDetails();
                    } else {
                        recordingDetails = new ScheduledRecordingDetails();
                    }
                    recordingDetails.setSeries(contentData);
                    baseFragment = recordingDetails;
                } else {
                    baseFragment = new DetailsSeriesEpisodeFragment();
                }
                break;
            default:
                // Content type ordinal 0 opens episode details; any other ordinal opens movie
                // details.
                if (contentData.contentType.ordinal() != 0) {
                    baseFragment = new MovieDetailsFragment();
                } else {
                    baseFragment = new DetailsSeriesEpisodeFragment();
                }
                // Content with a shared reference is opened by that reference
                if (StringUtils.isNotEmpty(contentData.getSharedRefId())) {
                    refId = contentData.getSharedRefId();
                    // contenttype then holds 8 instead of the data type ordinal.
                    contentTypeValue = 8;
                    refType = "shared_ref";
                }
                break;
        }
        if (baseFragment != null) {
            // The common keys go on every created screen; network is set to the resolved details
            // ref, replacing any value the caller passed.
            bundle.putString("refid", refId);

            bundle.putInt("contenttype", contentTypeValue);
            bundle.putString("reftype", refType);
            bundle.putString("sharedid", sharedRefId);
            bundle.putString("network", resolveDetailsRef);
            baseFragment.setArguments(bundle);
        }
        return baseFragment;
    }

    @Override
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    @Override
    public BaseFragment getUiFragment() {
        return uiFragment;
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean animate) {
        // Delegates to pushUIFragment, so the new screen goes onto the back stack.
        pushUIFragment(fragment, animate);
    }

    @Override
    public void removeCurrentFragment(boolean immediate) {
        // The result of doPop is discarded: on the main menu, or while canTransact is false,
        // nothing is removed.
        doPop(immediate);
    }

    /**
     * Pops every pushed screen at once, back to the base fragment tagged "0".
     */
    @Override
    public void clearFragments() {
        popToFirstFragment(true);
    }

    /**
     * Overlays are the screens pushed over the base fragment.
     */
    @Override
    public void dismissOverlays(boolean immediate) {
        // A non-immediate call queues the pop, while uiFragment switches to the base screen at
        // once.
        popToFirstFragment(immediate);
    }

    /**
     * The base fragment is the main menu; it is shown again after the pop.
     */
    @Override
    public void showMainMenu() {
        resetUI();
    }

    /**
     * Takes the loading screen away so the screen just pushed is the one in view.
     */
    @Override
    public void hideMenu() {
        hideLoadingFragment();
    }

    @Override
    public void showSearch(FlowAction flowAction) {
        // Same as showHome: skipped when a SearchFragment is current.
        showHome(flowAction);
    }

    /**
     * Hides the UI so the player is in view.
     */
    @Override
    public void prepareForPlayback() {
        // Also cancels the pending auto-hide timer.
        hideUI();
    }

    @Override
    public BaseFragment createContentFragment(ContentData contentData, Bundle bundle) {
        // The caller's bundle is copied before the screen's arguments are added.
        return createFragment(contentData, bundle);
    }

}
