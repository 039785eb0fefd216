package app.module.child;

import android.app.Activity;

import java.util.List;

/**
 * Default model adapter. Just a {@link ModuleRecyclerAdapter} initialized
 * with a {@link DefaultPresenterSelector}.
 * @param <MODULE> the type of the adapter items
 */
public class DefaultModuleAdapter<MODULE extends PresenterItem> extends ModuleRecyclerAdapter {

    public DefaultModuleAdapter(List<MODULE> tracks, Activity activity) {
        // Passing null leaves the selector unset, so setPresenterSelector below does not throw.
        super(tracks, activity, null);
        setPresenterSelector(new DefaultPresenterSelector());
    }
}
