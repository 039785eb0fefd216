/*
 * Builds a module presenter from a section object and its index.
 */
package app.ui.featured;

import app.module.child.ModulePresenter;

public interface PresenterFactory {
    ModulePresenter createPresenter(Object section, int index);
}
