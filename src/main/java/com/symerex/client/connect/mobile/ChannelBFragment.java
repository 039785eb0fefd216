package com.symerex.client.connect.mobile;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import d.a.a.a.b.tiles.TileSection;
import app.aggregator.tiles.Loadable;
import app.module.child.PresenterItem;
import app.ui.module.grid.LandscapeBriefBinder;
import com.symerex.client.connect.mobile.home.HomeTileBinder;
import app.tiles.TileDetailsSource;
import app.track.model.StringUtils;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.mobile.home.RecyclerTabFragment;

import java.util.ArrayList;
import java.util.List;

public class ChannelBFragment extends RecyclerTabFragment {

    @Override
    public Loadable createLoadable() {
        return new TileDetailsSource("channel-b");
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        // the first item spans both columns
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 2 : 1;
            }
        });
        return gridLayoutManager;
    }

    @Override
    public void onDataLoaded(Object data){
        List<ContentData> tiles = (List<ContentData>) data;
        items.clear();
        
        if (StringUtils.isNotEmpty(tiles)) {
            // the first seven tiles form the top section, the rest follow as single items
            List<ContentData> firstRecyclerElements = new ArrayList<>();
            if (tiles.size() >= 7) {
                List<ContentData> subList = tiles.subList(0, 7);
                firstRecyclerElements.addAll(subList);
            } else
                firstRecyclerElements.addAll(tiles);
            
            HomeTileBinder firstTemplate = new HomeTileBinder();
            TileSection firstSection = new TileSection("", "", "", firstRecyclerElements, "");
            firstSection.titleVisible = false;
            firstSection.moreVisible = false;
            items.add(new PresenterItem(firstSection, firstTemplate));
            
            if (tiles.size() > 7) {
                LandscapeBriefBinder secondTemplate = new LandscapeBriefBinder();
                List<ContentData> subList = tiles.subList(7, tiles.size());
                for (ContentData item: subList)
                    items.add(new PresenterItem(item, secondTemplate));
            }
        }
        
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getTitle() {
        return "Home/ChannelB";
    }
}
