package app.module.child;

import app.ui.featured.PresenterFactory;

/**
 * The default presenter selector. Returns the presenter stored within {@link PresenterItem}.
 */
public class DefaultPresenterSelector implements PresenterFactory {

    @Override
    public ModulePresenter createPresenter(Object item, int position) {
        // Every item must be a PresenterItem; any other item, null included, throws on its first
        // view type lookup.
        if (!(item instanceof PresenterItem)) {
            throw new IllegalStateException("No presenter for object: " + item);
        }
        return ((PresenterItem) item).presenter;
    }
}
