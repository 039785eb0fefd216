package app.home.module.binder.layout;

import app.ui.module.grid.LogoGridItemBinder;
import app.module.child.ModulePresenter;
import d.a.a.a.b.tiles.ContentSection;

/**
 * Layout "logo_horizontal": logo tiles in a horizontal list.
 */
public class LogoHorizontalModule<M extends ContentSection> extends RowModule<M> {

    @Override
    public ModulePresenter createItemPresenter() {
        return new LogoGridItemBinder();
    }
}
