/*
 * Drives a RecyclerView from a list of arbitrary items by asking a PresenterFactory for the
 * presenter at each position. getItemViewType maps each distinct presenter class to a view type
 * index, and onCreateViewHolder has the presenter remembered for that index build the holder.
 * onBindViewHolder then binds the item, or its PresenterItem data, through the presenter for that
 * position. Attach and recycle events go to the presenter, and presenters that report
 * hasSavedState have their view hierarchy state saved on detach and restored once on the next bind
 * at that position. The PresenterStateCache observer drops every saved state on any data change,
 * because states are keyed by position.
 */
package app.module.child;

import android.app.Activity;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.content.model.ChainedProcessor;
import app.ui.featured.PresenterFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A basic Recyclerview Adapter that binds generic models to its views via presenter objects.
 * Each presenter class is mapped to one view type.
 *
 * The creation and binding of ViewHolders are generified with {@link #getItemViewType(int)},
 * {@link #onCreateViewHolder(ViewGroup, int)}, and {@link #onBindViewHolder(RecyclerView.ViewHolder, int)}.
 */
public class ModuleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference, not copied, so callers that change it must notify the
     * adapter.
     */
    public List <? extends Object> items;
    /**
     * Held weakly so the adapter does not keep the activity alive, which means presenters may
     * receive a null activity.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Parallel lists: a presenter class's index in presentedClasses is its view type, and
     * presenters holds the first instance seen of that class at the same index.
     */
    public List<Class> presentedClasses = new ArrayList<>();
    public List<ModulePresenter> presenters = new ArrayList<>();
    public PresenterStateCache stateCache = new PresenterStateCache();
    /**
     * Set either by the constructor from a non-null presenter or once through
     * setPresenterSelector. Every item lookup assumes it is non-null.
     */
    public PresenterFactory presenterSelector;
    /**
     * Field initializers run before the constructor body, so this is true there and the state
     * observer is always registered at construction.
     */
    public boolean restoreState = true;
    // Passed to the presenters when a viewholder binds.
    public ChainedProcessor bindingCallback;

    public ModuleRecyclerAdapter(List<? extends Object> items, Activity activity, ModulePresenter presenter) {
        this.items = items;
        activityRef = new WeakReference<>(activity);
        // A null presenter leaves the selector unset, so a subclass such as DefaultModuleAdapter
        // can install its own afterwards.
        if (presenter != null) {
            presenterSelector = new SinglePresenterSelector(presenter);
        }
        if(restoreState) {
            registerAdapterDataObserver(stateCache.scrollObserver);
        }
    }

    public void setPresenterSelector(PresenterFactory presenterSelector) {
        if(this.presenterSelector != null) {
            // Rejects any second selector, including one set after the constructor already
            // installed a SinglePresenterSelector.
            throw new IllegalStateException("PresenterSelector has already been set. Changing is unsupported.");
        }
        this.presenterSelector = presenterSelector;
    }

    public ModulePresenter getPresenter(int position) {
        Object m = items.get(position);
        return presenterSelector.createPresenter(m, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Keep track of which presenter goes to which class type.
        Object m = items.get(position);
        ModulePresenter modulePresenter = presenterSelector.createPresenter(m, position);
        Class presenterClass = modulePresenter.getClass();
        // Example: if positions 0 and 1 yield GridBinder and position 2 yields LogoGridItemBinder,
        // the view types are 0, 0 and 1. Later GridBinder instances reuse type 0 and its stored
        // first instance.
        int viewType = presentedClasses.indexOf(presenterClass);
        if(viewType < 0) {
            presentedClasses.add(presenterClass);
            presenters.add(modulePresenter);
            viewType = presentedClasses.indexOf(presenterClass);
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the first presenter instance stored for the type, which can differ from the
        // instance later used to bind.
        return presenters.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        Object m = items.get(position);
        ModulePresenter presenter = presenterSelector.createPresenter(m, position);
        Object data = m;
        // Items wrapped in PresenterItem are unwrapped so the presenter receives only their data,
        // while other items pass through as they are.
        if (m instanceof PresenterItem) {
            data = ((PresenterItem) m).data;
        }
        presenter.bindViewHolder(data, viewHolder, activityRef.get(), bindingCallback);

        if (restoreState && presenter.hasSavedState()) {
            String posStr = Integer.toString(position);
            // remove rather than get, so a saved state is applied at most once and then discarded.
            SparseArray<Parcelable> state = stateCache.savedStates.remove(posStr);
            if (state != null) {
                viewHolder.itemView.restoreHierarchyState(state);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Occurs when view is recycled.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        // The adapter position can be NO_POSITION (-1) when the holder no longer matches the data,
        // and the range check then skips the presenter call.
        int pos = viewHolder.getAdapterPosition();
        if (isValidPosition(pos)) {
            getPresenter(pos).detachViewHolder(viewHolder);
        }
    }

    public final boolean isValidPosition(int pos) {
        return pos >= 0 && pos < getItemCount();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        int pos = holder.getAdapterPosition();
        if (isValidPosition(pos)) {
            getPresenter(pos).attachViewHolder(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        int adapterPos = holder.getAdapterPosition();
        // Saving here lets the state return when the same position is bound again, as long as no
        // data change has cleared the cache in between.
        saveViewState(adapterPos, holder);
    }


    /**
     * When attached to a recyclerview, remember ViewHolders created and want to
     * save their view state on detach.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Save view states for future recycling of the items on the screen.
        for (int i = 0; i < getItemCount(); i++) {
            // Returns null for positions that have no laid-out holder, and saveViewState ignores
            // those.
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            saveViewState(i, viewHolder);
        }
    }

    public final void saveViewState(int pos, RecyclerView.ViewHolder viewHolder) {
        if (restoreState && viewHolder != null && isValidPosition(pos)) {
            Object item = items.get(pos);
            ModulePresenter presenter = presenterSelector.createPresenter(item, pos);
            if (presenter.hasSavedState()) {
                SparseArray<Parcelable> viewState = new SparseArray<>();
                viewHolder.itemView.saveHierarchyState(viewState);
                // Keyed by the position as a string, for example "3". After items shift, a key no
                // longer points at the same item, so the observer clears the map.
                stateCache.savedStates.put(Integer.toString(pos), viewState);
            }
        }
    }

    /**
     * Holds presenter view states, so that ViewHolders can be reused.
     * Saved states are cleared whenever the items change.
     */
    public class PresenterStateCache {
        /**
         * Every kind of data change clears all saved states rather than moving their keys.
         */
        public final RecyclerView.AdapterDataObserver scrollObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                savedStates.clear();
            }

            @Override
            public void onItemRangeChanged(int i, int i2) {
                savedStates.clear();
            }

            @Override
            public void onItemRangeInserted(int i, int i2) {
                savedStates.clear();
            }

            @Override
            public void onItemRangeRemoved(int i, int i2) {
                savedStates.clear();
            }

            @Override
            public void onItemRangeChanged(int i, int i2, Object o) {
                savedStates.clear();
            }

            @Override
            public void onItemRangeMoved(int i, int i2, int i3) {
                savedStates.clear();
            }
        };


        public Map<String, SparseArray<Parcelable>> savedStates = new HashMap<>();
    }
}
