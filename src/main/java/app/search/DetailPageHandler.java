/*
 * Handles events for a search results row. Choosing content opens its detail fragment through the
 * search fragment's navigator, then reports the selection to analytics and the remote log. The
 * search bar is hidden while an inline view is shown and restored on hide only near the top of the
 * results. Release passes the selected ListRow to the content tracker.
 */
package app.search;

import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.browse.DetailPageSelectionEvent;

import app.animation.UiFlowNavigator;
import app.content.Provider2;
import app.recordings.ContentRow;
import app.tv.mainmenu.BaseFragment;
import app.ui.inline.InlineView;
import app.analytics.RemoteLogHub;
import d.a.a.a.b.analytics.Analytics;

import androidx.leanback.widget.ListRow;

public class DetailPageHandler extends ContentRow {

    public final SearchFragment viewHolder;
    public final Provider2 getEventTarget;

    public DetailPageHandler(SearchFragment viewHolder, Provider2 getSelectedEvent) {
        this.viewHolder = viewHolder;
        this.getEventTarget = getSelectedEvent;
    }

    @Override
    public void bindContent(ContentData content) {
        // Content must be non-null because its labels and title are read after navigation. The
        // detail fragment is pushed only if one could be built, but the analytics calls run either
        // way.
        UiFlowNavigator navigator = (UiFlowNavigator) viewHolder.uiFragmentInterface;
        BaseFragment detailFragment =
                navigator.createFragment(content, null);
        if (detailFragment != null) {
            navigator.pushUIFragment(detailFragment, true);
        }

        Analytics.updateOffers(content.getLabels());
        viewHolder.logContentSelection(content, viewHolder.selectedRow);
        Analytics.trackSearchResult(content.title);
        RemoteLogHub.getInstance().eventSubject.onNext(new DetailPageSelectionEvent());
    }

    @Override
    public androidx.leanback.app.RowsSupportFragment get() {
        // Casts whatever the provider holds to the rows fragment; the provider must hold one.
        return (androidx.leanback.app.RowsSupportFragment) getEventTarget.get();
    }

    @Override
    public void onShow(final InlineView inlineView) {
        viewHolder.viewHolder.searchBar.setVisibility(View.GONE);
    }

    @Override
    public void onHide(InlineView inlineView) {
        // With no rows fragment the index is -1. The bar reappears for -1 or 0 and stays hidden
        // otherwise; a selected position of 2, for example, keeps it gone.
        int index = (getEventTarget.get() != null) ? ((androidx.leanback.app.RowsSupportFragment) getEventTarget.get()).getSelectedPosition() : -1;
        viewHolder.viewHolder.searchBar
                .setVisibility((index <= 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void release() {
        // Only entries of type ListRow at the selected index are passed to contentTracker. Other
        // entries are ignored.
        if (viewHolder.resultsAdapter.get(viewHolder.selectedIndex) instanceof ListRow) {
            ListRow request = (ListRow) viewHolder.resultsAdapter
                    .get(viewHolder.selectedIndex);
            viewHolder.contentTracker.bindInfo(request);
        }
    }
}
