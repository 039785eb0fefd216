/*
 * Runs the search screen. The toolbar's SearchView emits query text, which is debounced and handed
 * to the suggestion fragment. Choosing a suggestion replaces it with a SearchResultFragment for
 * that keyword. Both fragments share R.id.suggestion_container and are found by their tags,
 * "suggestion_fragment" and "search_result_fragment", which also decide the screen name.
 * searchView is assigned in onCreateOptionsMenu, and setupQueryDebounce needs it set first.
 * onSuggestionSelected drops the debounce subscription before setting the query text, then builds
 * a new one.
 */
package com.symerex.client.connect.mobile.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import rx.Subscriber;
import rx.Subscription;
import rx.Observable;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.mobile.search.result.SearchResultFragment;
import com.symerex.client.connect.mobile.search.suggestion.SuggestionFragment;
import com.quadro.tv.platform.R;

import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;
import app.di.AppComponent;
import app.content.AppUtils;
import app.image.ViewFinder;
import app.alert.ErrorAlert;
import app.landing.BaseActivity;
import app.ui.search.SearchQueryListener;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Displays SuggestedKeywords and SearchResults
 */
public class SearchActivity extends BaseActivity implements SuggestionFragment.SuggestionSelectionListener {

    public SearchView searchView;
    public Subscription searchSubscription;

    @Override
    public void refreshUI(String tag) {

    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The up button's accessibility label comes from the client dictionary, not directly
            // from resources.
            actionBar.setHomeActionContentDescription(((AppComponent.RestClientComponent) AppManager.appComponent)
                    .getClientDictionary().getString(R.string.accessibility_back_button));
        }
    }

    @Override
    public void onBackPressed() {
        // With no back stack entry, the featured page is opened by deep link when isDeepLink is
        // set, and the screen then finishes as usual. Otherwise one entry is popped.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            if (isDeepLink) {
                // Builds the base URL plus the featured path plus "?isDeepLink=false", which opens
                // the featured screen before this one finishes.
                StringBuilder builder = new StringBuilder().append(DeepLinkUrls.baseUrl());
                builder.append(DeepLinkUrls.appContext.getString(R.string.path_featured))
                        .append("?")
                        .append("isDeepLink=false");
                ActivityLauncher.startUri(this, builder.toString());
            }
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupToolbar();

        // Show suggestion fragment only when this screen is being shown for the first time
        if (savedInstanceState == null) {
            // After a restore, the fragment manager brings back the previous fragment itself, so
            // replacing it would discard that state.
            showSuggestionFragment("");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent replaces whatever the container shows, including results, with an
        // empty-query suggestion list.
        showSuggestionFragment("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Clearing first keeps repeated menu creation from adding the search item twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Get the SearchView
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default

        searchView.setQueryHint(((AppComponent.RestClientComponent) AppManager.appComponent)
                .getClientDictionary().getString(R.string.searchbar_default_copy));
        // A maximum width equal to the display width lets the SearchView stretch across the
        // toolbar.
        searchView.setMaxWidth(AppUtils.getDisplaySize().x);


        ViewFinder searchViewFinder = new ViewFinder(searchView);

        // Update search_plate background
        View searchPlate = searchViewFinder.findViewByName("search_plate");
        if (searchPlate != null) {
            searchPlate.setBackgroundResource(R.drawable.searchview_light_grey);
        }
        // Hide the cursor.
        AutoCompleteTextView searchText = (AutoCompleteTextView) searchViewFinder.findViewByName("search_src_text");
        if (searchText != null) {
            try {
                // Setting TextView's private cursor drawable resource to 0 by reflection. Any
                // failure, such as the field being absent, is swallowed and the default cursor
                // stays.
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(searchText, 0);
            } catch (Throwable ignored) {
            }
        }
        // Update leftmost search_mag_icon
        ImageView searchIcon = (ImageView) findViewByIdentifierName("android:id/search_mag_icon");
        if (searchIcon != null) {
            searchIcon.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = searchIcon.getLayoutParams();
            // The width is also set to 0, beside GONE, so the icon's layout params claim no space.
            lp.width = 0;
            searchIcon.setLayoutParams(lp);
        }
        // Remove the leftmost margin of search_edit_frame
        View searchEditFrame = findViewByIdentifierName("android:id/search_edit_frame");
        if (searchEditFrame != null) {
            // Assumes the frame sits in a LinearLayout; other params would throw
            // ClassCastException.
            LinearLayout.LayoutParams leftMargin =
                    (LinearLayout.LayoutParams) searchEditFrame.getLayoutParams();
            leftMargin.leftMargin = 0;
            searchEditFrame.setLayoutParams(leftMargin);
        }
        // Update padding of the search TextView
        View searchTextView = findViewByIdentifierName("android:id/search_src_text");
        if (searchTextView != null) {
            // Keeps only the right padding and zeroes the other three sides.
            searchTextView.setPadding(0, 0, searchTextView.getPaddingRight(), 0);
        }
        // Update accessibility for search_close_btn
        View searchCloseButton = findViewByIdentifierName("android:id/search_close_btn");
        if (searchCloseButton != null) {
            searchCloseButton.setContentDescription(((AppComponent.RestClientComponent) AppManager.appComponent)
                    .getClientDictionary().getString(R.string.accessibility_clear_text));
        }

        searchView.requestFocus();
        // Runs after searchView is assigned above, since the debounce attaches its listener to
        // that view.
        setupQueryDebounce();

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow takes the same path as the hardware back button, including the deep-link
        // case.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Debounces query text changes of the SearchView and forwards them to the suggestion list
     */
    public final void setupQueryDebounce() {
        // Subscribing calls SearchQueryObserver.call, which installs the query listener. debounce
        // forwards a value only after 400 ms without a newer one, so typing "a", "ab", "abc"
        // quickly delivers just "abc".
        searchSubscription = Observable.create(new SearchQueryObserver(searchView))
                .debounce(400L, TimeUnit.MILLISECONDS)
                .subscribe(new rx.functions.Action1() {

                    @Override
                    public void call(Object value) {
                        CharSequence query = (CharSequence) value;
                        // An existing suggestion fragment reloads in place. Otherwise, e.g. while
                        // results show, a new suggestion fragment replaces the results.
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("suggestion_fragment");
                        if (fragment != null) {
                            ((SuggestionFragment) fragment).loadSuggestions(query.toString());
                        } else {
                            openSuggestions(SearchActivity.this, query.toString());
                        }
                    }
                });
    }

    public static void openSuggestions(final SearchActivity view, String query) {
        view.showSuggestionFragment(query);
    }

    public final void showSuggestionFragment(String query) {
        SuggestionFragment fragment = SuggestionFragment.newInstance(query);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace removes whatever fragment is in the container. Nothing is added to the back
        // stack, so these swaps are not undone by popping.
        transaction.replace(R.id.suggestion_container, fragment, "suggestion_fragment");
        transaction.commit();
    }

    @Override
    public void onSuggestionSelected(String keyword) {

        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }

        // Passing false sets the text without submitting it.
        searchView.setQuery(keyword, false);
        AppUtils.hideKeyboard(getCurrentFocus());

        Bundle args = new Bundle();
        args.putString("com.symerex.client.connect.core.SELECTED_KEYWORD", keyword);
        Fragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.suggestion_container, fragment, "search_result_fragment");
        transaction.commit();

        // A new subscription installs a new query listener, replacing the one tied to the old
        // subscription.
        setupQueryDebounce();
    }

    public <T extends View> T findViewByIdentifierName(String identifierName) {
        // A fully qualified "package:type/name" string needs no default type or package. The
        // lookup returns 0 when nothing matches, which maps to null.
        int id = getResources().getIdentifier(identifierName, null, null);
        if (id == 0) {
            return null;
        }
        // The cast is unchecked, so a caller expecting the wrong view type fails with
        // ClassCastException at the assignment.
        return (T) searchView.findViewById(id);
    }

    /**
     * Turns SearchView query callbacks into an Observable. Each subscription passes its Subscriber
     * to a SearchQueryListener set on the view, replacing any earlier listener.
     */
    public class SearchQueryObserver implements Observable.OnSubscribe {

        public final SearchView searchView;
        public final SearchActivity activity = SearchActivity.this;

        public SearchQueryObserver(SearchView searchView) {
            this.searchView = searchView;
        }

        @Override
        public void call(Object value) {
            Subscriber subscriber = (Subscriber) value;

            // define the listener
            SearchQueryListener listener = new SearchQueryListener(this, subscriber);
            searchView.setOnQueryTextListener(listener);
        }
    }

    @Override
    public String getScreenName() {

        String screenName = "";
        SuggestionFragment suggestionFrag = (SuggestionFragment) getSupportFragmentManager().findFragmentByTag("suggestion_fragment");
        SearchResultFragment resultFrag = (SearchResultFragment) getSupportFragmentManager().findFragmentByTag("search_result_fragment");
        // The suggestion fragment wins when both are added. With neither added, the name is the
        // empty string.
        if (suggestionFrag != null && suggestionFrag.isAdded()) {
            screenName = "Search/Keyword";
        } else if (resultFrag != null && resultFrag.isAdded()) {
            screenName = "Search/Results";
        }

        return screenName;
    }

    @Override
    public ErrorAlert.ErrorDismissListener getOnErrorListener() {
        return null;
    }
}
