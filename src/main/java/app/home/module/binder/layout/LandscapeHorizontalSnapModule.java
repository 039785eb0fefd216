package app.home.module.binder.layout;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.SnapHelper;

import app.ui.module.grid.SnapScrollBinder;
import app.module.child.ModulePresenter;
import d.a.a.a.b.tiles.ContentSection;

/**
 * Layout "landscape_horizontal_snap": landscape tiles in a horizontal list that snaps to tiles.
 */
public class LandscapeHorizontalSnapModule<M extends ContentSection> extends RowModule<M> {

    /**
     * The list settles with a tile aligned after each fling.
     */
    @Override
    public SnapHelper createSnapHelper() {
        return new LinearSnapHelper();
    }

    @Override
    public ModulePresenter createItemPresenter() {
        return new SnapScrollBinder();
    }
}
