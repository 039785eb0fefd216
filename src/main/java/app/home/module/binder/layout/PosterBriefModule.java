package app.home.module.binder.layout;

import com.quadro.tv.platform.R;

import app.ui.module.grid.PosterBriefBinder;
import app.module.child.ModulePresenter;
import d.a.a.a.b.tiles.ContentSection;

/**
 * Layout "poster_brief": one row of poster tiles; see-all opens the rest.
 */
public class PosterBriefModule<M extends ContentSection> extends RowModule<M> {

    @Override
    public int getColumnCountRes() {
        return R.integer.module_poster_brief_spancount;
    }

    @Override
    public ModulePresenter createItemPresenter() {
        return new PosterBriefBinder();
    }
}
