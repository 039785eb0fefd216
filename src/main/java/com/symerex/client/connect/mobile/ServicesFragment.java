/*
 * Tab fragment that lists offers from OfferListSource as grid tiles, one column on mobile and
 * three otherwise. It redraws or reloads when setTitle receives an action.
 */
package com.symerex.client.connect.mobile;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.aggregator.tiles.Loadable;
import app.module.child.PresenterItem;
import app.ui.module.grid.GridBinder;
import app.tiles.OfferListSource;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.mobile.home.RecyclerTabFragment;
import com.quadro.tv.platform.R;

import java.util.List;

public class ServicesFragment extends RecyclerTabFragment {

    @Override
    public String getTitle() {
        return "Home/Services";
    }

    @Override
    public void setTitle(String action) {
        // setTitle is treated here as an action callback. Every call redraws the list, but only
        // the subscription-changed action triggers a reload, and only while the fragment is
        // attached.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if ("com.symerex.vending.SUBSCRIPTION_CHANGED".equals(action) && requestHandler != null) {
            if (!isAdded()) return;
            requestHandler.refresh(false);
        }
    }

    @Override
    public void onDataLoaded(Object data) {
        // Unchecked cast: a non-List fails here, and a list with non-ContentData elements fails
        // with ClassCastException inside the loop.
        List<? extends ContentData> results = (List<? extends ContentData>) data;
        // Cleared first so a reload replaces the list rather than appending to it. A single
        // GridBinder is shared by all items.
        items.clear();
        GridBinder binder = new GridBinder();
        for (ContentData contentData : results) {
            PresenterItem item = new PresenterItem(contentData, binder);
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        int columns = AppManager.isMobile() ? 1 : 3;
        // The 1 is RecyclerView.VERTICAL, and false keeps the normal, unreversed order.
        return new GridLayoutManager(getContext(), columns, 1, false);
    }

    @Override
    public Loadable createLoadable() {
        return new OfferListSource();
    }

    @Override
    public String getEmptyMessage() {
        return getString(R.string.no_services_message);
    }
}
