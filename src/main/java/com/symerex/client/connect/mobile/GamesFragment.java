/*
 * Shows a two-column grid of game tiles loaded from the "featured-games" source. When data
 * arrives, every earlier item is removed and one item is built per loaded entry. All of these
 * items share a single binder, and then the adapter is told to redraw.
 */
package com.symerex.client.connect.mobile;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.mobile.home.RecyclerTabFragment;

import app.aggregator.tiles.Loadable;
import app.tiles.TileDetailsSource;
import app.module.child.PresenterItem;
import app.ui.module.grid.GridBinder;
import app.track.model.CollectionUtils;

import java.util.List;

/**
 * GamesFragment used to display Games content item
 */
public class GamesFragment extends RecyclerTabFragment {
    @Override
    public Loadable createLoadable() {
        return new TileDetailsSource("featured-games");
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    public void onDataLoaded(Object data) {
        // This is an unchecked cast, so the loaded data must be a list of ContentData. A null or
        // empty list still clears items, which leaves the grid blank.
        List<ContentData> contentsList = (List<ContentData>) data;
        items.clear();
        if (CollectionUtils.isNotEmpty(contentsList)) {
            // One binder is shared by every tile in this load.
            GridBinder tileInfo = new GridBinder();

            for (ContentData contentData : contentsList) {
                items.add(new PresenterItem(contentData, tileInfo));
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public String getTitle() {
        return "Home/Games";
    }
}
