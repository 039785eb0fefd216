/*
 * Shows search results for a keyword passed in the fragment arguments. onActivityCreated wires the
 * views and a RecyclerView adapter over the shared items list, then asks SearchModel to search,
 * with this fragment as its callback. onResults sorts the returned sections and appends one
 * PresenterItem per non-empty section, using a binder chosen by createResultBinder. It then either
 * reports the total hit count to analytics and the event bus or shows the empty view. The progress
 * bar is shown before the search and hidden when results or an error arrive, and subclasses supply
 * the title methods.
 */
package com.symerex.client.connect.mobile.search.result;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.browse.SearchEvent;
import com.symerex.client.connect.core.search.SearchModel;
import com.quadro.tv.platform.R;

import app.content.PurchaseDialogs;
import app.content.dictionary.Dictionary;
import d.a.a.a.b.tiles.SimpleTileSection;
import app.base.AppServices;
import d.a.a.a.b.analytics.Analytics;
import app.di.AppComponent;
import app.landing.BaseTabFragment;
import app.module.child.PresenterItem;
import app.module.child.DefaultModuleAdapter;
import ui.module.tile.ModuleBinder;
import app.ui.home.module.ResultSectionA;
import app.ui.home.module.ResultSectionB;
import app.ui.home.module.ResultSectionC;
import app.analytics.RemoteLogHub;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base fragment for displaying results from search keyword.
 */

public abstract class BaseSearchFragment extends BaseTabFragment
        implements SearchModel.Callback {

    public static final String TAG = BaseSearchFragment.class.getSimpleName();

    /**
     * The adapter is given this list. onResults appends to it and notifies once per insert, and
     * nothing here clears it, so a second onResults call adds to the rows already shown.
     */
    public final List<PresenterItem> items = new ArrayList<>();

    public String keyword;
    public DefaultModuleAdapter adapter;
    public SearchModel searchModel;

    public ProgressBar progressBar;
    public RecyclerView resultList;

    public TextView emptyText;
    public LinearLayout emptyLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This fragment is passed as the SearchModel.Callback, so search output comes back through
        // showLoading, onSuggestions, onResults and onError.
        searchModel = new SearchModel(
                this, ((AppComponent.RestClientComponent) AppManager.component).getProfileManager());

        View rootView = getView();
        if (rootView != null) {
            progressBar = (ProgressBar) rootView.findViewById(R.id.search_result_spinner);
            emptyText = (TextView) rootView.findViewById(R.id.empty_text);
            emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty);
            resultList = (RecyclerView) rootView.findViewById(R.id.search_result_list);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            resultList.setLayoutManager(layoutManager);
        }

        // The adapter is handed the items field, which onResults later appends to before calling
        // notifyItemInserted with the new last index.
        adapter = new DefaultModuleAdapter(items, getActivity());
        resultList.setAdapter(adapter);

        Bundle args = getArguments();
        if (args != null)
            keyword = args.getString("com.symerex.client.connect.core.SELECTED_KEYWORD");

        // With a null or empty keyword only an error is logged: the progress bar is never made
        // visible and no search is issued.
        if (StringUtils.isEmpty(keyword)) {
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "Search keyword should not be empty");
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        searchModel.search(keyword);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuggestions(List<String> results) {
        // ignore. We don't need suggestion in result screen.
    }

    @Override
    public void onResults(List<SearchModel.SearchResult> sections) {
        // A callback can arrive after the fragment has started leaving, and returning early keeps
        // it from touching the views or the adapter then.
        if (isDetached() || isRemoving()) {
            // Discard results if fragment is detached
            return;
        }

        // Sorts the list in place by each section type's displayIndex, ascending. For example,
        // sections with displayIndex 2, 0 and 1 are added in the order 0, 1, 2.
        Collections.sort(sections, (s1, s2) -> Integer.compare(s1.type.displayIndex, s2.type.displayIndex));
        int results = 0;
        for (SearchModel.SearchResult section : sections) {
            // Sections with no items get no row and add nothing to the result count.
            if (StringUtils.isNotEmpty(section.items)) {
                String title = Dictionary.getInstance().get(section.type.titleId);
                SimpleTileSection simpleTileSection = new SimpleTileSection(title.toUpperCase(), section.items);
                // hasMore is set on every added section, whatever its item count.
                simpleTileSection.hasMore = true;

                items.add(new PresenterItem(simpleTileSection, createResultBinder(section.type)));
                adapter.notifyItemInserted(items.size() - 1);
                // Sums items across the added sections. For example, sections of 3 and 5 items
                // give 8, which is sent as the analytics label.
                results += section.items.size();
            }
        }

        // A zero total, including an empty sections list, shows the no-results message instead of
        // sending any event.
        if (results > 0) {
            String action = keyword;
            if (Analytics.analyticsEnabled) {
                HitBuilders.HitBuilder eventBuilder = Analytics.createEventBuilder("Search", action)
                        .setLabel(String.valueOf(results));
                Analytics.deviceInfo.apply(eventBuilder);
                Analytics.contentInfo.apply(eventBuilder);
                Analytics.commonInfo.apply(eventBuilder);
                Analytics.tracker.send(eventBuilder.build());
            } else {
                RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled");
            }

            // The search event is published on the event bus whether or not analytics is enabled.
            RemoteLogHub.getInstance().eventBus.subject.onNext(new SearchEvent(action));
        } else {
            // show empty view
            emptyText.setText(PurchaseDialogs.buildNoResultsMessage(keyword));
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // hide progress
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Determine binder based on section type
     */
    private ModuleBinder createResultBinder(SearchModel.SearchType searchType) {
        // Every binder gets the same limit, read from the client config key max_search_items.
        // Ordinals 1 and 2 share one binder type, as do 3 and 4, and any other ordinal returns
        // null.
        final int maxItems = AppServices.getClientConfig().getInt("max_search_items");
        ModuleBinder result = null;
        switch (searchType.ordinal()) {
            case 0:
                int maxChannel = maxItems;
                ResultSectionA channelModule = new ResultSectionA();
                channelModule.limit = maxChannel;
                result = channelModule;
                break;
            case 1:
            case 2:
                int maxVOD = maxItems;
                ResultSectionC vodModule = new ResultSectionC(true);
                vodModule.limit = maxVOD;
                result = vodModule;
                break;
            case 3:
            case 4:
                int max = maxItems;
                ResultSectionB myLibModule = new ResultSectionB();
                myLibModule.limit = max;

                result = myLibModule;
                break;
        }
        return result;
    }

    @Override
    public void onError(Throwable throwable) {
        if (isDetached() || isRemoving()) {
            // Discard error if fragment is detached
            return;
        }
        // An error only hides the spinner, and neither the empty view nor any message is shown.
        progressBar.setVisibility(View.GONE);
    }
}
