/*
 * Runs the programme guide screen. onCreateView builds the shared time viewport and channel loader
 * once, binds the time header and the grid to them, and calls fetchChannels. fetchChannels loads
 * channel rows and passes them to the grid and the listener. On the first load it picks the
 * starting channel focus, then connects program diffs and recording-success events to the grid.
 * Scrolling goes through jumpToTime, which moves both views and reports the new viewport to the
 * loader. A self-reposting task on the main-thread handler refreshes the views every two seconds
 * from onResume until onPause, and a foreground listener restarts it.
 */
package d.a.a.a.b.epg;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import rx.Subscription;

import rx.android.schedulers.AndroidSchedulers;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.EpgContentView;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.DeviceType;

import app.base.AppStrings;
import app.base.DimenIds;
import app.base.LayoutIds;
import app.base.ResIds;
import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content.Preferences;
import app.content.dictionary.Dictionary;
import app.di.AppComponent;
import app.epg.EpgFilterSettings;
import app.session.LifecycleListener;
import app.track.model.StringUtils;
import app.ui.inline.InlineHost;
import app.subscribe.TimeUtil;
import app.util.TextBuilders;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.schedulers.Schedulers;

public class EpgFragment extends Fragment implements EpgHost, EpgFilterSettings.ConfigListener {
    public static final String TAG = EpgFragment.class.getSimpleName();
    /**
     * Supplies the localized toast texts shown by fetchChannels.
     */
    public Dictionary configSource = ((AppComponent.RestClientComponent) AppManager.component).getClientDictionary();
    public EpgGridView contentView;
    public ViewportChannelLoader loader;
    public AppLifecycle lifecycle;
    public EpgTimeUtils viewport;
    /**
     * Stays true until the first channel load has set focus. It also guards the one-time setup in
     * onCreateView, so the viewport, loader and handler are kept when the view is recreated.
     */
    public boolean firstLoad = true;
    public View separator;
    public View arrowLeft;
    public EpgFilterSettings sourceManager;
    public EpgManager dataLoader;
    /**
     * Set only in onCreateView, which the fragment lifecycle runs before onResume and onPause post
     * or remove refreshTask here.
     */
    public Handler handler;
    /**
     * When set on TV, onForegroundRefresh moves focus back to this program's channel.
     */
    public ProgramItem focusedContent;
    public EpgChannelListener listener;
    /**
     * Current recording-success subscription; subscribeToRecordings replaces it and onDestroy
     * releases it.
     */
    public Subscription subscription;
    public TimeAreaView timeArea;
    public InlineHost rowHelper;
    /**
     * Registered in onCreate and removed in onDestroy; only the return to the foreground triggers
     * work.
     */
    public LifecycleListener foregroundListener = new LifecycleListener() {
        @Override
        public void onBackground(boolean isInlineEnabled) {
        }

        @Override
        public void onForeground(boolean inSession, boolean isInlineEnabled) {
            EpgFragment.this.onForegroundRefresh();
        }
    };
    /**
     * Each run reposts itself 2000 ms later, so one post starts a loop that only
     * handler.removeCallbacks ends. Callers remove pending runs before posting again so that two
     * loops do not run side by side.
     */
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            EpgFragment.this.timeArea.refreshTimeArea();
            EpgFragment.this.timeArea.refresh();
            if (EpgFragment.this.contentView.isBusy()) {
                EpgFragment.this.contentView.refresh();
            }
            EpgFragment.this.scheduleRefresh(2000L);
        }
    };

    /**
     * Reads deep-link extras: channel_id, and time as a decimal string of seconds. A missing or
     * unparseable time leaves focusTime at -1. For example, "abc" is logged at debug level and
     * gives -1, which fetchChannels treats as no time.
     */
    public static class DeepLinkArgs {

        public String channelId = "";
        public long focusTime = -1L;

        public DeepLinkArgs(Bundle bundle) {
            if (bundle != null) {
                this.channelId = bundle.getString("channel_id", "");
                String fTime = bundle.getString("time");
                if (fTime != null) {
                    try {
                        this.focusTime = Long.parseLong(fTime);
                    } catch (NumberFormatException e) {
                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, TextBuilders.concatTwo("Invalid long for focus time for epg deeplink: ", fTime), new Object[0]);
                    }
                }
            }
        }
    }

    public interface EpgChannelListener {
        void clearChannels();

        boolean isActive();

        void onChannelSelected(ChannelItem channelItem);

        void onChannelsLoaded(List<ChannelItem> list);

        void onProgramSelected(ProgramItem programItem);
    }

    public final void disableArrowFocus() {
        if (AppManager.isTv()) {
            arrowLeft.setFocusable(false);
        }
    }

    /**
     * Does nothing until onCreateView has created the loader. It clears the listener's channels,
     * loads the rows and hands them to the grid. It then decides the initial focus and wires
     * program diffs and recording events.
     */
    public final void fetchChannels() {
        if (loader == null) {
            return;
        }
        if (listener != null) {
            listener.clearChannels();
        }
        // The result is observed on the main thread because both the listener and contentView
        // touch views.
        loader.loadRows()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(channelBlocks -> {
                if (EpgFragment.this.listener != null) {
                    EpgChannelListener epgChannelListener = EpgFragment.this.listener;
                    // The listener gets only the channel items, in row order.
                    ArrayList arrayList = new ArrayList(channelBlocks.size());
                    for (ChannelBlock channelBlock : channelBlocks) {
                        arrayList.add(channelBlock.channel);
                    }
                    epgChannelListener.onChannelsLoaded(arrayList);
                }
                contentView.setRows(channelBlocks);
                // 0 is View.VISIBLE; the separator is shown once rows exist.
                separator.setVisibility(0);
                if (firstLoad) {
                    firstLoad = false;
                    String channelId = null;
                    if (AppManager.isTv()) {
                        Bundle args = getArguments();
                        DeepLinkArgs deepLinkArgs = args != null ? new DeepLinkArgs(args) : null;
                        boolean googleLinkActive = false;
                        int alertEpgMessage = AppStrings.alert_google_channel_message;
                        // A deep link counts only when its channel id is non-empty and known to
                        // EpgManager. For an unknown id, the channel toast is shown and
                        // googleLinkActive stays false, so the fallback below still focuses a
                        // channel.
                        if (deepLinkArgs != null && !StringUtils.isEmpty((CharSequence) deepLinkArgs.channelId)) {
                            if (dataLoader.getChannelById(deepLinkArgs.channelId) != null) {
                                contentView.setChannelFocus(deepLinkArgs.channelId, false);
                                if (deepLinkArgs.focusTime > 0) {
                                    // A time already in the past shows the time toast instead. A
                                    // current or future time is floored to a half hour before the
                                    // jump.
                                    if (deepLinkArgs.focusTime >= TimeUtil.serverNowSeconds()) {
                                        jumpToTime(TimeUtil.floorToHalfHourSeconds(deepLinkArgs.focusTime));
                                    } else {
                                        alertEpgMessage = AppStrings.alert_google_time_message;
                                        ToastHelper.showToast(requireContext(), configSource.getString(alertEpgMessage), ToastHelper.Duration.LONG);
                                    }
                                }
                                googleLinkActive = true;
                            } else {
                                ToastHelper.showToast(requireContext(), configSource.getString(alertEpgMessage), ToastHelper.Duration.LONG);
                            }
                        }
                        if (!googleLinkActive) {
                            // Fallback: the active profile's last channel, or the first row when
                            // none is stored and rows exist.
                            String activeProfileLastChannel = AppUtils.getActiveProfileLastChannel();
                            if (StringUtils.isEmpty((CharSequence) activeProfileLastChannel) && StringUtils.hasItems(channelBlocks)) {
                                channelId = channelBlocks.get(0).getChannelId();
                            } else {
                                channelId = activeProfileLastChannel;
                            }
                            contentView.setChannelFocus(channelId, false);
                        }
                    } else {
                        // Off TV, the guide resumes at the first visible channel that
                        // onViewportChanged stores in preferences, falling back to the first row.
                        if (StringUtils.isNotEmpty((CharSequence) Preferences.getInstance().getFirstVisibleChannelId())) {
                            channelId = Preferences.getInstance().getFirstVisibleChannelId();
                        }
                        String lastVisibleChannel = channelId;
                        if (StringUtils.isEmpty((CharSequence) lastVisibleChannel) && StringUtils.hasItems(channelBlocks)) {
                            lastVisibleChannel = channelBlocks.get(0).getChannelId();
                        }
                        contentView.setChannelFocus(lastVisibleChannel, false);
                    }
                } else {
                    // Any load after the first, such as one triggered by onChannelsChanged, hides
                    // the grid instead of re-focusing.
                    contentView.hideGrid();
                }
                ViewportChannelLoader channelLoader = loader;
                ViewportChannelLoader.ViewportCallback callback = new ViewportChannelLoader.ViewportCallback() {
                    @Override
                    public void onDiffApplied(Map<String, EpgUtils.DataDiff> map) {
                        contentView.applyDiff(map);
                    }
                };
                // The inner loader reports program updates to the shared DiffSubscriber. It merges
                // them into the cached rows and then calls this callback to apply them to the
                // grid.
                ViewportChannelLoader.DiffSubscriber diffSubscriber = channelLoader.diffListener;
                diffSubscriber.callback = callback;
                channelLoader.loader.subscribeForPrograms2(diffSubscriber);
                subscribeToRecordings();
            }, epgError -> {
                RemoteLogHub.getInstance().log("epg", EventConstants.LogLevel.ERROR, TextBuilders.newBuilderOf("Error during fetching channels: ").append(epgError.toString()).toString(), new Object[0]);
            });
    }

    /**
     * Keeps at most one subscription by releasing the previous one first. Each successful
     * recording action clears the grid rows. After an error the Rx stream has ended, so the method
     * logs and subscribes again.
     */
    public final void subscribeToRecordings() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = RecordingManager.instance.getRecordingActionSuccess()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o -> {
                contentView.clearRows();
            }, onError -> {
                RemoteLogHub.getInstance().log(EpgFragment.TAG, EventConstants.LogLevel.ERROR, ((Throwable) onError).getMessage(), new Object[0]);
                subscribeToRecordings();
            });
    }

    /**
     * Aligns the time through viewport.alignTime and scrolls the header and grid to the same
     * start. It then reports the grid's visible window so the loader requests programs for it.
     */
    public void jumpToTime(long time) {
        viewport.viewStart = viewport.alignTime(time);
        timeArea.scrollTo(viewport.viewStart);
        contentView.scrollTo(viewport.viewStart);
        onViewportChanged(this.contentView.getViewport());
    }

    @Override
    public void onChannelsChanged() {
        // Called by EpgFilterSettings when its configuration changes; the channel rows are fetched
        // again.
        fetchChannels();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle = AppManager.appLifecycle;
        lifecycle.addListener(foregroundListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(LayoutIds.epg_view, container, false);
        if (firstLoad) {
            handler = new Handler(Looper.getMainLooper());
            sourceManager = EpgFilterSettings.getInstance();
            Resources ctxResources = getContext().getResources();
            // The viewport gets a device-dependent constructor value: 135 on TV, 35 on mobile, 100
            // otherwise.
            viewport = new EpgTimeUtils(
                AppManager.isTv() ? 135 : AppManager.isMobile() ? 35 : 100,
                ctxResources);

            Resources resources = getResources();
            EpgTimeUtils epgTimeUtils = viewport;
            // pixelWidth is the width left for programme cells: screen width minus the channel
            // column width, the root's horizontal padding and the column's left margin. For
            // example, 1920 − 300 − 0 − 20 = 1600 px; with a viewSpan of 7200 that gives
            // spanPerPixel 4.5 and pixelsPerSpan about 0.222.
            int dimensionPixelSize = resources.getDisplayMetrics().widthPixels - resources.getDimensionPixelSize(DimenIds.epg_channel_view_width);
            int i = root.getPaddingLeft() + root.getPaddingRight();
            epgTimeUtils.pixelWidth = dimensionPixelSize - (i + resources.getDimensionPixelSize(DimenIds.epg_channel_view_left_margin));

            epgTimeUtils.spanPerPixel = epgTimeUtils.viewSpan / ((float) epgTimeUtils.pixelWidth);
            epgTimeUtils.pixelsPerSpan = ((float) epgTimeUtils.pixelWidth) / epgTimeUtils.viewSpan;
            dataLoader = AppManager.coreManager.getEpgManager();
            EpgManager epgManager = dataLoader;
            epgManager.viewport = null;
            BatchManager.getInstance().clearHitFlags();
            // When the batch start is stale, loading is paused while the batches are reinitialised
            // and resumed afterwards.
            if (BatchManager.getInstance().isBatchStartStale()) {
                RemoteLogHub.getInstance().log("e1", EventConstants.LogLevel.WARN, "InitEpgDataLoader: Validate batches - Batch start time needs recalculation, pausing loading and calling initBatches()", new Object[0]);
                epgManager.pauseLoader();
                BatchManager.getInstance().reinitBatches();
                epgManager.resumeLoader();
            }
            loader = new FilteredChannelLoader(viewport, dataLoader, sourceManager);
        }
        // Added on every view creation and removed in onDestroyView, so filter changes only reach
        // a fragment that has a view.
        sourceManager.listeners.add(this);
        timeArea = (TimeAreaView) root.findViewById(ResIds.time_area);
        contentView = (EpgContentView) ((ViewGroup) root.findViewById(ResIds.epg_content_view));
        separator = root.findViewById(ResIds.separator);
        arrowLeft = root.findViewById(ResIds.tv_epg_directional_arrow_left);
        // 8 is View.GONE; the left arrow is shown only on TV.
        if (!AppManager.isTv()) {
            arrowLeft.setVisibility(8);
        }
        // Both views share one EpgTimeUtils, so their scroll positions and time-to-pixel maths
        // stay in step.
        timeArea.bind(this, viewport);
        contentView.bind(this, viewport);
        timeArea.inflate(inflater);
        contentView.inflate(inflater);
        if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
            disableArrowFocus();
        }
        fetchChannels();
        return root;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration from onCreate and releases the recording subscription.
        lifecycle.removeListener(foregroundListener);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        getContext();
        AppUtils.doNothing();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clears the arguments bundle, dropping the deep-link extras that DeepLinkArgs reads.
        if (getArguments() != null) {
            getArguments().clear();
        }
        sourceManager.listeners.remove(this);
        // Detaches the diff callback and the inner loader's subscriptions before the views go
        // away.
        loader.unsubscribe();
        super.onDestroyView();
    }

    /**
     * Returns early when onCreateView has not yet built the viewport. It recomputes the time range
     * and re-applies the current start through jumpToTime, then redraws. On TV it restores focus
     * to the focused program's channel. Finally it restarts the refresh loop by removing any
     * pending run and posting immediately.
     */
    public void onForegroundRefresh() {
        if (viewport == null) {
            return;
        }
        viewport.refreshTimeRange();
        timeArea.refreshTimeArea();
        jumpToTime(viewport.viewStart);
        timeArea.refresh();
        contentView.refresh();
        if (AppManager.isTv() && focusedContent != null) {
            String ch = focusedContent.program.channel_id;
            contentView.setChannelFocus(ch, false);
        }
        handler.removeCallbacks(refreshTask);
        scheduleRefresh(0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // While hidden the grid layout is paused; it is reset only when the fragment is shown
        // again and the user-visible hint is true.
        if (hidden) {
            contentView.pauseLayout();
        } else if (getUserVisibleHint()) {
            contentView.resetLayout();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleRefresh(0);
    }

    /**
     * Forwards the window to the loader, which debounces it, and stores the first visible channel
     * id that the non-TV first load reads. On TV the left arrow is focusable only while viewStart
     * equals minTime.
     */
    public void onViewportChanged(ViewportInfo viewportInfo) {
        loader.onViewportChanged(viewportInfo);
        if (StringUtils.hasItems(viewportInfo.channelIds)) {
            Preferences.getInstance().editor.putString("pref_first_visible_channel_id", viewportInfo.channelIds.get(0)).commit();
        }
        if (AppManager.isTv()) {
            if (viewport.viewStart != viewport.minTime) {
                disableArrowFocus();
            } else if (AppManager.isTv()) {
                arrowLeft.setFocusable(true);
            }
        }
    }

    /**
     * Re-enables grid focus. Except on Fire TV, it also makes the TV left arrow focusable again
     * and sets the root view's accessibility importance.
     */
    public void restoreFocus() {
        ((EpgContentView) contentView).focusHelper.setFocusEnabled(true);
        if (AppManager.getDeviceType() != DeviceType.FIRE_TV) {
            if (AppManager.isTv()) {
                arrowLeft.setFocusable(true);
            }
            View rootView = getView();
            if (rootView != null) {
                rootView.setImportantForAccessibility(2);
            }
        }
    }

    /**
     * Posts without removing earlier posts, so a caller that might already have a loop running
     * removes refreshTask first.
     */
    public final void scheduleRefresh(long delay) {
        if (delay == 0) {
            handler.post(refreshTask);
            return;
        }
        handler.postDelayed(refreshTask, delay);
    }

    public void scrollByTime(long deltaSeconds) {
        // Round the delta away from zero to whole half hours, then keep the start inside the grid range
        float halfHours = deltaSeconds / 1800.0F;
        // For example, 2000 s is 1.11 half hours, ceil gives 2, so the delta is 3600. −2000 s
        // floors to −2, giving −3600. 0 stays 0.
        long roundedDelta = (long) (halfHours >= 0.0F ? Math.ceil(halfHours) : Math.floor(halfHours)) * 1800L;
        viewport.viewStart += roundedDelta;
        // For example, with minTime 0, totalSpan 86400 and viewSpan 7200, the start is kept within
        // 0..79200, so the last window ends at the grid's end.
        viewport.viewStart = Math.min(Math.max(viewport.minTime, viewport.viewStart), viewport.minTime + viewport.totalSpan - viewport.viewSpan);
        jumpToTime(viewport.viewStart);
    }
}
