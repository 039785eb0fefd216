/*
 * Supplies a new logo binder as the item presenter each time a channel result section binds.
 */
package app.ui.home.module;

import app.module.child.ModulePresenter;
import app.ui.module.grid.LogoGridItemBinder;

/**
 * Channel results, shown as logos.
 */
public class ResultSectionA extends ResultSection {
	@Override
	public ModulePresenter createItemPresenter() {
		return new LogoGridItemBinder();
	}
}
