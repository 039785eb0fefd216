package app.module.child;

import app.ui.featured.PresenterFactory;

/**
 * Selects a single presenter that is provided.
 * Mimics functionality of adapter, which was constructed with only a single presenter param
 */
public class SinglePresenterSelector implements PresenterFactory {

    public ModulePresenter presenter;

    public SinglePresenterSelector(ModulePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ModulePresenter createPresenter(Object item, int position) {
        // Returns the same instance for every item, so the adapter ends up with a single view
        // type, 0.
        return presenter;
    }
}
