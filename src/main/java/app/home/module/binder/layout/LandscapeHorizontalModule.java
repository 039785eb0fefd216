package app.home.module.binder.layout;

import app.ui.module.grid.HorizontalFreeScrollBinder;
import app.module.child.ModulePresenter;
import d.a.a.a.b.tiles.ContentSection;

/**
 * Layout "landscape_horizontal": landscape tiles in a freely scrolling horizontal list.
 */
public class LandscapeHorizontalModule<M extends ContentSection> extends RowModule<M> {

    @Override
    public ModulePresenter createItemPresenter() {
        return new HorizontalFreeScrollBinder();
    }
}
