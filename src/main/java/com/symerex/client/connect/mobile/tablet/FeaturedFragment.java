/*
 * Shows the featured home tab as a vertical list of tile sections fetched through a ModuleLoader,
 * using two lists: allItems holds every section in arrival order and items holds presenters for
 * the sections with data, which the adapter displays. A loadItems run either rebuilds both lists
 * or, when rows already exist and no forced refresh is flagged, patches rows in place through
 * applyItemUpdate; finishLoad or handleLoadError then ends it and resets the flags. Loads start
 * from view creation, resume, pull-to-refresh, action strings, a timer started in onStart and tag
 * changes from an activity-scoped FeaturedViewModel. Only one load runs at a time, tracked by
 * loadSubscription.
 */
package com.symerex.client.connect.mobile.tablet;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.track.model.StringUtils;
import app.base.AppStrings;
import app.aggregator.tiles.FeaturedTileLoader;
import app.aggregator.tiles.ModuleLoader;
import d.a.a.a.b.tiles.TileSection;
import app.di.AppComponent;
import app.settings.AppConfigOverrides;
import app.alert.ErrorAlert.ErrorAlertBuilder;
import app.landing.BaseTabFragment;
import app.featured2.AppBarScrollController;
import app.featured2.FeaturedSubscriber;
import app.featured2.FeaturedViewModel;
import app.featured2.LiveNowTagsSubscriber;
import app.module.child.DefaultModuleAdapter;
import app.ui.featured.FeaturedPresenter;
import app.subscribe.TimeUtil;
import app.content.util.ContentUtils;
import rx.Subscriber;
import rx.Subscription;
import rx.Observable;

import com.google.android.material.appbar.AppBarLayout;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.quadro.tv.platform.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class FeaturedFragment extends BaseTabFragment implements SwipeRefreshLayout.OnRefreshListener {

    public SwipeRefreshLayout swipeRefreshLayout;
    public ProgressBar progressBar;

    public AppBarScrollController scrollListener;

    public List<FeaturedPresenter> items;
    /**
     * Empty sections are kept here too; applyItemUpdate uses positions in this list as insertion
     * indices into items.
     */
    public List<TileSection> allItems;
    public RecyclerView recyclerView;
    public TextView emptyView;

    /**
     * While this is non-null and still subscribed, loadItems and refreshForSubscriptions start
     * nothing new.
     */
    public Subscription loadSubscription;
    public ModuleLoader loader;

    public Subscription periodicSubscription;
    public DefaultModuleAdapter adapter;
    /**
     * Scroll position captured before a timer or tag-driven reload; finishLoad restores it once
     * rows exist and then drops it.
     */
    public Parcelable savedLayoutState;
    /**
     * True between onResume and onPause; load errors raise an alert only while it is set.
     */
    public boolean resumed = false;
    /**
     * Set when a load completes with at least one row and cleared on error; while it is false,
     * onCreateView, onResume and each visible timer tick start a load.
     */
    public boolean hasLoaded = false;
    /**
     * Server time in seconds; -1 until onCreateView records the first value, after which onStart
     * uses it to delay the first timer tick.
     */
    public long lastRefreshTime = -1L;
    public FeaturedViewModel viewModel;


    @Override
    public String getTitle() {
        return "Home/Featured";
    }

    public final void cancelPendingLoad() {
        if (this.loadSubscription != null) {
            this.loadSubscription.unsubscribe();
            this.loadSubscription = null;
        }
    }

    public ModuleLoader createLoader() {
        return new FeaturedTileLoader(((AppComponent.RestClientComponent) AppManager.component).getPlaybackSession(), this.getContext());
    }

    /**
     * Returns seconds between timer ticks; the int override is used only when the switch is
     * present and true and the int is present, otherwise the value comes from client config.
     */
    public final int getRefreshPeriod() {
        // is overriding refresh period enabled
        Boolean period_override_value = AppConfigOverrides.getBooleanOverride(AppStrings.pref_feature_refresh_period_overrides_enabled);
        Integer time = AppConfigOverrides.getIntOverride(AppStrings.pref_feature_refresh_period);

        if (period_override_value != null
                && period_override_value
                && time != null) {
            return time;
        }
        return ((AppComponent.RestClientComponent) AppManager.component).getClientConfig().getInt("featured_screen_refresh_time_period");
    }

    /**
     * Loads all featured sections unless a load is already running.
     */
    public final void loadItems() {
        if (this.loadSubscription != null && !this.loadSubscription.isUnsubscribed()) {
            // Throttle: protect from creating unnecessary requests
            return;
        }
        // Results arrive on the main thread; the spinner is hidden whenever the subscription ends,
        // including through cancelPendingLoad.
        this.loadSubscription = this.loader.loadModules()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnUnsubscribe(() -> progressBar.setVisibility(View.GONE))
                .subscribe(new Subscriber<TileSection>() {

                    public boolean received = false;
                    // Fixed when the load starts: with rows already shown and no forced refresh
                    // flagged, each section patches existing rows instead of rebuilding.
                    public boolean useExisting = !items.isEmpty() && !isVisible;

                    @Override
                    public void onCompleted() {
                        finishLoad(FeaturedFragment.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        handleLoadError(FeaturedFragment.this, e);
                    }

                    @Override
                    public void onNext(TileSection section) {
                        if (useExisting) {
                            // update the shown sections in place
                            progressBar.setVisibility(View.GONE);
                            received = true;
                            applyItemUpdate(FeaturedFragment.this, section);
                            return;
                        }
                        // Only the first section of a rebuild wipes both lists, so old rows stay
                        // on screen until new data arrives, and an empty stream leaves them
                        // untouched.
                        if (!received) {
                            items.clear();
                            allItems.clear();
                            adapter.notifyDataSetChanged();
                        }
                        received = true;
                        swipeRefreshLayout.setRefreshing(false);
                        emptyView.setVisibility(View.GONE);

                        allItems.add(section);
                        if (section.hasData()) {
                            items.add(new FeaturedPresenter(section, ContentUtils.createModuleBinder(section.templateId)));
                            FeaturedFragment.this.adapter.notifyItemInserted(items.size() - 1);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void setTitle(String action) {
        // REFRESH_UI empties items before loading, so the new load rebuilds rather than patching;
        // SUBSCRIPTION_CHANGED only rebinds the existing rows.
        if ("com.symerex.mobiconnect.REFRESH_UI".equals(action)) {
            progressBar.setVisibility(View.VISIBLE);
            cancelPendingLoad();
            items.clear();
            allItems.clear();
            this.adapter.notifyDataSetChanged();
            loadItems();
        } else if ("com.symerex.vending.SUBSCRIPTION_CHANGED".equals(action)) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = androidx.lifecycle.ViewModelProviders.of(getActivity()).get(FeaturedViewModel.class); // scoped to activity
        // The activity is the lifecycle owner, so tag changes reach refreshForSubscriptions only
        // while the activity is started.
        viewModel.getTags().observe(getActivity(), this::refreshForSubscriptions);
    }

    /**
     * Ends a loadItems run: with rows, it marks the load done and restores any saved scroll
     * position; with none, it shows the empty view and leaves hasLoaded unchanged. Both tag sets
     * are emptied and the forced-refresh flag is cleared.
     */
    public static void finishLoad(FeaturedFragment inst) {
        if (inst.items.isEmpty()) {
            inst.emptyView.setVisibility(View.VISIBLE);
        } else {
            inst.hasLoaded = true;
            if (inst.savedLayoutState != null) {
                inst.recyclerView.getLayoutManager().onRestoreInstanceState(inst.savedLayoutState);
                inst.savedLayoutState = null;
            }
        }
        // reset the tags handled by this load
        inst.viewModel.getSelectedTags().clear();
        // The current set is cleared in place; no new value is posted, so the LiveData's observers
        // are not called.
        HashSet<String> currentTags = inst.viewModel.getTags().getValue();
        if (currentTags != null) {
            currentTags.clear();
        }
        inst.swipeRefreshLayout.setRefreshing(false);
        inst.progressBar.setVisibility(View.GONE);
        inst.isVisible = false;
    }

    /**
     * An alert needs a non-null error that is not a DATA_ERROR SimpleException, and a resumed
     * fragment; other exceptions have a null type and do alert. Existing rows stay, and clearing
     * hasLoaded makes the next onResume or visible tick retry.
     */
    public static void handleLoadError(FeaturedFragment inst, Throwable e) {
        inst.swipeRefreshLayout.setRefreshing(false);

        ErrorType errorType = (e instanceof SimpleException)
                ? ((SimpleException) e).mErrorType
                : null;
        if (e != null && errorType != ErrorType.DATA_ERROR && inst.resumed)
            new ErrorAlertBuilder(e).show(inst.getActivity());
        inst.progressBar.setVisibility(View.GONE);

        if (inst.items.isEmpty()) {
            inst.emptyView.setVisibility(View.VISIBLE);
        }
        inst.hasLoaded = false; // mark as not refreshed; try again later.
        inst.isVisible = false;
    }

    /**
     * With no matching row, a section with data is inserted at its id's position in allItems, or
     * dropped if the id is absent there; a matching row is replaced when data is non-empty,
     * otherwise removed. Example: rows A, C, allItems A, B, C, update B with data gives index 1
     * and rows A, B, C.
     */
    public static void applyItemUpdate(FeaturedFragment inst, TileSection section) {
        // Look for item matching section id
        FeaturedPresenter item = null;
        int itemIdx = -1;
        for (FeaturedPresenter p : inst.items) {
            if (p.data.id.equals(section.id)) {
                // Replace existing
                item = p;
                itemIdx = inst.items.indexOf(p);
                break;
            }
        }
        if (item == null) {
            // Insert new sections
            if (!section.hasData()) return; // ignore if empty!
            int insertionIdx = -1;
            for (TileSection previousSection : inst.allItems) {
                if (previousSection.id.equals(section.id)) {
                    insertionIdx = inst.allItems.indexOf(previousSection);
                    break;
                }
            }
            if (insertionIdx != -1) {
                inst.items.add(insertionIdx, new FeaturedPresenter(section, ContentUtils.createModuleBinder(section.templateId)));
                inst.adapter.notifyItemInserted(insertionIdx); // insert
            }
        } else if (StringUtils.isNotEmpty(section.data)) {
            // replace item
            FeaturedPresenter newItem = new FeaturedPresenter(section, ContentUtils.createModuleBinder(section.templateId));
            // Every element equal to the old presenter is swapped, and the row is notified only if
            // one was found.
            boolean replacementAttempted = Collections.replaceAll(inst.items, item, newItem);
            if (replacementAttempted) {
                inst.adapter.notifyItemRangeChanged(itemIdx, 1, null); // invoke replaced
            }
        } else {
            // remove item
            inst.items.remove(itemIdx);
            inst.adapter.notifyItemRangeRemoved(itemIdx, 1); // invoke remove
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflater.inflate(R.layout.featured_fragment, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // A null or empty list is replaced; a non-empty one survives view recreation with its
        // rows.
        if (StringUtils.isNullOrEmpty(items)) {
            items = new ArrayList<>();
        }

        if (StringUtils.isNullOrEmpty(allItems)) {
            allItems = new ArrayList<>();
        }

        AppBarLayout appBarLayout = getActivity().findViewById(R.id.app_bar_layout);
        scrollListener = new AppBarScrollController(appBarLayout);

        this.loader = this.createLoader();

        this.swipeRefreshLayout = v.findViewById(R.id.featured_fragment_refresh);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.highlight);
        this.swipeRefreshLayout.setOnRefreshListener(this);

        progressBar = (ProgressBar) v.findViewById(R.id.featured_fragment_spinner);
        emptyView = (TextView) v.findViewById(R.id.no_data);

        // A new adapter and load are made on first creation or when the last load ended without
        // rows; otherwise the retained adapter and rows are reattached as they are.
        if (adapter == null || !hasLoaded) {
            progressBar.setVisibility(View.VISIBLE);
            adapter = new DefaultModuleAdapter(items, getActivity());
            loadItems();
        }
        recyclerView.setAdapter(adapter);
        if (lastRefreshTime < 0L) {
            lastRefreshTime = TimeUtil.serverNowSeconds();
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // The adapter outlives this view (it is reused in onCreateView), so it is detached from
        // the outgoing RecyclerView.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cancelPendingLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling leaves hasLoaded as it was, so onResume retries when it is still false.
        cancelPendingLoad();
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (!hasLoaded) {
            loadItems();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recyclerView != null) {
            // The key must match the one read in onViewStateRestored.
            outState.putParcelable("classname.recycler.layout", recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        recyclerView.addOnScrollListener(scrollListener);

        // Example: with period 300 and the last refresh 120 s ago, the first tick comes after 180
        // s and then every 300 s; after 400 s the first tick is immediate.
        final int pollPeriod = this.getRefreshPeriod();
        int delta = this.getRefreshPeriod();
        long diff = TimeUtil.serverNowSeconds() - this.lastRefreshTime;
        if (diff >= delta) {
            delta = 0; // refresh now
        } else {
            delta -= diff; // Don't refresh immediately; maintain a schedule
        }
        this.periodicSubscription = Observable.interval(delta, pollPeriod, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    // This is a method call, separate from the isVisible field cleared below. A
                    // tick reloads only while hasLoaded is false but always records the refresh
                    // time.
                    if (isVisible()) {
                        savedLayoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                        isVisible = false;
                        if (!hasLoaded) {
                            loadItems();
                        }
                        lastRefreshTime = TimeUtil.serverNowSeconds();
                    }
                });
        // Tags run on their own timer, first after TimeUtil.secondsToNextSlot() and then every
        // 1800 s; the subscription is kept in the view model so onStop can end it.
        viewModel.setPendingSubscription(Observable.interval(TimeUtil.secondsToNextSlot(), 1800, TimeUnit.SECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new LiveNowTagsSubscriber(viewModel)));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes every scroll listener; onStart adds scrollListener back.
        recyclerView.clearOnScrollListeners();
        if (periodicSubscription != null && !periodicSubscription.isUnsubscribed()) {
            periodicSubscription.unsubscribe();
        }
        Subscription tagsSubscription = viewModel.getPendingSubscription();
        if (tagsSubscription != null) {
            tagsSubscription.unsubscribe();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            if (recyclerView != null) {
                Parcelable layoutManagerState = savedInstanceState.getParcelable("classname.recycler.layout");
                recyclerView.getLayoutManager().onRestoreInstanceState(layoutManagerState);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Flags a forced refresh so the next load rebuilds instead of patching; if a load is
        // running, nothing new starts.
        isVisible = true;
        loadItems();
    }

    public final void refreshForSubscriptions(Set<String> subscriptions) {
        // Null or empty sets do nothing; otherwise only these ids are loaded and
        // FeaturedSubscriber handles the results. A request made while a load is running is
        // skipped, not queued.
        if (StringUtils.isNotEmpty(subscriptions)) {
            savedLayoutState = recyclerView.getLayoutManager().onSaveInstanceState();

            String[] ids = subscriptions.toArray(new String[0]);
            if (loadSubscription == null || loadSubscription.isUnsubscribed()) {
                progressBar.setVisibility(View.VISIBLE);
                isVisible = false;
                loadSubscription = loader.loadModules(ids)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnUnsubscribe(() -> progressBar.setVisibility(View.GONE))
                        .subscribe(new FeaturedSubscriber(this));
            }
        }
    }
}
