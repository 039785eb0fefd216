/*
 * Result screen that runs the base search setup, then has its host, cast to SearchActivity, log a
 * screen view, and reports a fixed title.
 */
package com.symerex.client.connect.mobile.search.result;

import android.os.Bundle;

import com.symerex.client.connect.mobile.search.SearchActivity;

/*
 * Screen showing search results for a keyword.
 */
public class SearchResultFragment extends BaseSearchFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((SearchActivity)getActivity()).logScreenView();
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public String getTitle() {
        return "Search/Results";
    }
}
