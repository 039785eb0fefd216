package app.home.module.binder.layout;

import android.content.Context;

import app.module.child.ModulePresenter;
import app.ui.module.grid.PosterGridItemFactory;
import d.a.a.a.b.tiles.ContentSection;

/**
 * Layout "poster_horizontal": poster tiles in a horizontal list.
 */
public class PosterHorizontalModule<M extends ContentSection> extends RowModule<M> {

    /**
     * Whether the row may offer see-all at all.
     */
    public final boolean seeAllEnabled;

    public PosterHorizontalModule(boolean seeAllEnabled) {
        this.seeAllEnabled = seeAllEnabled;
    }

    @Override
    public boolean canShowSeeAll(Context context, ContentSection module) {
        return seeAllEnabled && super.canShowSeeAll(context, module);
    }

    @Override
    public ModulePresenter createItemPresenter() {
        return new PosterGridItemFactory();
    }
}
