package app.ui.home.module;

import app.module.child.ModulePresenter;
import app.ui.module.grid.LandscapeBriefBinder;

/**
 * Episode and upcoming results, shown as landscape briefs.
 */
public class ResultSectionB extends ResultSection {
	@Override
	public ModulePresenter createItemPresenter() {
		return new LandscapeBriefBinder();
	}
}
