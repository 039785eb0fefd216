package app.home.module.binder.layout;

import com.quadro.tv.platform.R;

import app.ui.module.grid.GridBinder;
import app.module.child.ModulePresenter;
import d.a.a.a.b.tiles.ContentSection;

/**
 * Layout "landscape_grid": landscape tiles in a grid.
 */
public class LandscapeGridModule<M extends ContentSection> extends RowModule<M> {

    @Override
    public int getColumnCountRes() {
        return R.integer.module_item_landscape_grid_spancount;
    }

    /**
     * The grid shows two rows before see-all.
     */
    @Override
    public int getRowsShown() {
        return 2;
    }

    @Override
    public ModulePresenter createItemPresenter() {
        return new GridBinder();
    }
}
