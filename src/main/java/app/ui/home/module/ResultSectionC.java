package app.ui.home.module;

import app.module.child.ModulePresenter;
import app.ui.module.grid.LandscapeBriefBinder;
import app.ui.module.grid.PosterGridItemFactory;

/**
 * TV and movie results, shown as posters, or as landscape briefs when posters is false.
 */
public class ResultSectionC extends ResultSection {
	public final boolean posters;

	public ResultSectionC(boolean posters) {
		this.posters = posters;
	}

	@Override
	public ModulePresenter createItemPresenter() {
		return posters ? new PosterGridItemFactory() : new LandscapeBriefBinder();
	}
}
