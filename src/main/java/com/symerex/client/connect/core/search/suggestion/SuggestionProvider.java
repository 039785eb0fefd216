/*
 * Holds a search request and a search-history sink, and at construction takes the vending manager
 * singleton and the search repository from the core manager. Its two static helpers read an
 * offer's display name: one tests it against typed text, one returns it.
 */
package com.symerex.client.connect.core.search.suggestion;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.vending.VendingManager;

import app.paging.SearchRepository;
import app.profile.search.SearchHistory;
import app.vending.Offer;

/**
 * Search suggestions functionality.
 */
public class SuggestionProvider
{
    /**
     * Types of suggestions.
     */
    public enum Type {RECENT, SUGGESTION}

    // Search request
    public SearchRequest request;
    // Vending manager
    public VendingManager vendingManager;
    public SearchRepository appComponent;
    public SearchHistory resultSink;

    public SuggestionProvider(SearchRequest request, SearchHistory resultSink)
    {
        this.request = request;
        this.vendingManager = VendingManager.getInstance();
        // The core manager must already be set up before construction, since its repository is
        // fetched here.
        this.appComponent = AppManager.coreManager.getSearchRepository();
        this.resultSink = resultSink;
    }

    /**
     * Lowercases both strings before the substring test, so "news" matches an offer named "Evening
     * News".
     */
    public static Boolean matchesName(String value, Offer item)
    {
        return item.offerDetails.offerData.name.toLowerCase().contains(value.toLowerCase());
    }

    public static String getName(Offer item)
    {
        return item.offerDetails.offerData.name;
    }
}
