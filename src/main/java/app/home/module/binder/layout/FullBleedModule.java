package app.home.module.binder.layout;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.SnapHelper;

import app.ui.module.grid.FullBleedBinder;
import app.module.child.ModulePresenter;
import d.a.a.a.b.tiles.ContentSection;

/**
 * Layout "full_bleed": full-width tiles in a horizontal list that pages tile by tile.
 */
public class FullBleedModule<M extends ContentSection> extends RowModule<M> {

    /**
     * Full-bleed tiles fill the row, so the list moves one page at a time.
     */
    @Override
    public SnapHelper createSnapHelper() {
        return new PagerSnapHelper();
    }

    @Override
    public ModulePresenter createItemPresenter() {
        return new FullBleedBinder();
    }
}
