package com.symerex.client.connect.mobile.home;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import d.a.a.a.b.tiles.ContentSection;
import app.ui.home.module.PosterGridModule;
import ui.module.tile.TileViewHolder;

/**
 * The top block of a home tab: a grid of the first tiles. The section flags titleVisible and
 * moreVisible hide the header title and the see-all control.
 */
public class HomeTileBinder extends PosterGridModule<ContentSection> {

    @Override
    public void bindItems(ContentSection module, TileViewHolder tileHolder, Activity activity, ItemContext context) {
        super.bindItems(module, tileHolder, activity, context);
        TextView title = tileHolder.getTitleView2();
        if (!module.titleVisible && title != null) {
            title.setVisibility(View.GONE);
        }
        View seeAll = tileHolder.getSeeAllView();
        if (!module.moreVisible && seeAll != null) {
            seeAll.setVisibility(View.GONE);
        }
    }
}
