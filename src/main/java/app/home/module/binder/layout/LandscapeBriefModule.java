package app.home.module.binder.layout;

import com.quadro.tv.platform.R;

import app.ui.module.grid.LandscapeBriefBinder;
import app.module.child.ModulePresenter;
import d.a.a.a.b.tiles.ContentSection;

/**
 * Layout "landscape_brief" (also the fallback layout): one row of landscape tiles; see-all opens the rest.
 */
public class LandscapeBriefModule<M extends ContentSection> extends RowModule<M> {

    @Override
    public int getColumnCountRes() {
        return R.integer.module_landscape_brief_spancount;
    }

    @Override
    public ModulePresenter createItemPresenter() {
        return new LandscapeBriefBinder();
    }
}
