/*
 * Shows either recent searches or live suggestions for a keyword, and reports a tapped entry to
 * the host activity through SuggestionSelectionListener. onActivityCreated builds the list adapter
 * over the suggestions field, a SearchRequest and a SuggestionProvider, then calls loadSuggestions
 * with the keyword from the arguments. loadSuggestions runs an Rx Single off the main thread and
 * passes its list to a SuggestionSubscriber that holds this fragment. applySuggestions replaces
 * the list contents and toggles the clear-history button. At most one subscription is kept, and it
 * is cancelled when a new load starts and on detach.
 */
package com.symerex.client.connect.mobile.search.suggestion;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import rx.Subscription;
import rx.Observable;
import rx.Single;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.search.suggestion.SuggestionProvider;
import com.symerex.client.connect.mobile.search.SearchActivity;
import com.quadro.tv.platform.R;

import app.content.Preferences;
import app.content.FilterManager;
import app.landing.BaseActivity;
import app.landing.BaseTabFragment;
import app.ui.search.suggestion.SuggestionSubscriber;
import app.profile.search.SearchHistory;
import app.track.model.StringUtils;
import app.di.AppComponent;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * Screen to show suggestion from entered keyword or recent search history
 */
public class SuggestionFragment extends BaseTabFragment implements AdapterView.OnItemClickListener
        , View.OnClickListener {

    /**
     * Activity that uses it must implement this callback
     */
    public interface SuggestionSelectionListener {
        /**
         * Callback when user select specific suggestion.
         *
         * @param suggestion selected suggestion
         */
        void onSuggestionSelected(String suggestion);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Fields
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public ArrayAdapter<String> suggestionAdapter = null;
    /**
     * Set in onAttach from the host context, and checked for null in onItemClick before use.
     */
    public SuggestionSelectionListener listener;
    public List<String> suggestions;
    public Button clearHistoryButton;
    /**
     * Holds only the latest load and is replaced on each loadSuggestions call.
     */
    public Subscription subscription;
    /**
     * Stays null until onActivityCreated finds both a view and an activity. onClick checks for
     * that, but loadSuggestions does not, so a load needs this setup first.
     */
    public SuggestionProvider provider;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Create new instance of {@link SuggestionFragment} with keyword
     *
     * @param keyword keyword used for suggestion
     * @return instance of SuggestionFragment
     */
    public static SuggestionFragment newInstance(String keyword) {
        Bundle args = new Bundle();
        // The same key that onActivityCreated reads back, where a missing value becomes an empty
        // string.
        args.putString("com.symerex.client.connect.core.SELECTED_KEYWORD", keyword);
        SuggestionFragment fragment = new SuggestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Load suggestion for keyword
     *
     * @param keyword user entered keyword
     */
    public void loadSuggestions(String keyword) {
        // Cancels a load still in flight, so an older, slower response cannot overwrite the list
        // after the keyword changes.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        Single single;
        // An empty or null keyword shows the recent history, wrapped in a Single so both branches
        // subscribe the same way.
        if (StringUtils.isEmpty(keyword)) {
            // no keyword: show recent search history
            List recent = provider.resultSink.getRecentSearches();
            single = Single.just(recent);
        } else {
            // The query is stored on the provider's one request object, so each call replaces the
            // previous keyword. When the shop flag is on, offers whose names match the keyword are
            // merged with the remote suggestions. merge interleaves items as they arrive, so their
            // order is not fixed, and toList gathers them into one list emitted once.
            provider.request.setQuery(keyword);
            // optionally merge matching local suggestions with remote search results
            single = (FeatureFlags.getEnableShop()
                    ? Observable.merge(Observable.from(provider.vendingManager.getAllOffers())
                            .filter(item -> SuggestionProvider.matchesName(keyword, item))
                            .map(SuggestionProvider::getName),
                    provider.appComponent.getSearchSuggestions(provider.request).flatMap(Observable::from))
                    : provider.appComponent.getSearchSuggestions(provider.request).flatMap(Observable::from)).toList().toSingle();
        }

        // The work subscribes on the io scheduler and is delivered on the main thread, so the
        // subscriber can update views. The type tag tells it which branch produced the list.
        subscription = single.subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SuggestionSubscriber(this, StringUtils.isEmpty(keyword)
                        ? SuggestionProvider.Type.RECENT
                        : SuggestionProvider.Type.SUGGESTION));
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Lifecycle methods
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_suggestion, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        BaseActivity activity = (BaseActivity) getActivity();
        View rootView = getView();
        if (rootView != null && activity != null) {
            // Missing arguments and a missing key both become an empty keyword, which loads the
            // recent searches.
            String keyword = getArguments() != null ? getArguments().getString("com.symerex.client.connect.core.SELECTED_KEYWORD", "") : "";

            // initialize view
            ListView suggestionList = (ListView) rootView.findViewById(R.id.suggestion_list);
            clearHistoryButton = (Button) rootView.findViewById(R.id.search_clear_history);
            clearHistoryButton.setText(((AppComponent.RestClientComponent) AppManager.component)
                    .getClientDictionary().get(R.string.search_clear_history));

            // initialize data
            suggestions = new ArrayList<>();
            // ArrayAdapter wraps the suggestions list itself, so applySuggestions changes that
            // list in place and then notifies.
            suggestionAdapter = new ArrayAdapter<>(getActivity(), R.layout.search_suggestions_list, android.R.id.text1, suggestions);

            // assign to view
            suggestionList.setAdapter(suggestionAdapter);
            clearHistoryButton.setOnClickListener(this);
            suggestionList.setOnItemClickListener(this);

            // initialize search request.
            SearchRequest searchService = new SearchRequest();
            // The request is built once here, handed to the provider and reused by every later
            // loadSuggestions call.
            searchService.setRefType(SearchRequest.RefType.PROGRAM);
            searchService.setRefType(SearchRequest.RefType.SERIES);
            searchService.setRefType(SearchRequest.RefType.VOD);
            searchService.setPaging(0, 10);
            FilterManager.addTimezone(searchService);

            SearchHistory searchHistory = new SearchHistory(
                    ((AppComponent.RestClientComponent) AppManager.component).getProfileManager(),
                    Preferences.getInstance(), null);
            provider = new SuggestionProvider(searchService, searchHistory);

            loadSuggestions(keyword);
        }

        ((SearchActivity) getActivity()).logScreenView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host activity does not implement
        // SuggestionSelectionListener.
        listener = (SuggestionSelectionListener) context;
    }

    @Override
    public void onDetach() {
        // Cancelling here stops a pending result from being applied after the fragment has left
        // its activity.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDetach();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Item click callback
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter displays, so it picks the tapped entry.
        String selected = suggestions.get(position);
        if (listener != null) {
            listener.onSuggestionSelected(selected);
        }
    }

    /**
     * Handle click event of clear history button. Remove all history and hide button.
     *
     * @param view source of event.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_clear_history && provider != null) {
            // Passing null takes the empty branch of applySuggestions, which clears the shown list
            // and hides the button.
            provider.resultSink.clearRecentSearches();
            applySuggestions(null, SuggestionProvider.Type.RECENT);
        }
    }

    /**
     * Apply loaded suggestions to UI layer.
     *
     * @param result loaded suggestions. Empty or null result will be treated as empty list.
     * @param type   type of search {@link SuggestionProvider.Type}
     */
    public final void applySuggestions(List<String> result, SuggestionProvider.Type type) {
        // Both branches clear first, so the list holds only the latest result and never a mix of
        // loads.
        if (StringUtils.isEmptyCollection(result)) {
            suggestions.clear();
            suggestionAdapter.notifyDataSetChanged();
            clearHistoryButton.setVisibility(View.GONE);
        } else {
            suggestions.clear();
            suggestions.addAll(result);
            suggestionAdapter.notifyDataSetChanged();

            // Switches on ordinal: the first Type constant shows the clear-history button and the
            // second hides it. Any other constant leaves the button as it was.
            switch (type.ordinal()) {
                case 0:
                    clearHistoryButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    clearHistoryButton.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public String getTitle() {
        return "Search/Keyword";
    }
}
