package app.module.child;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.content.model.ChainedProcessor;

/**
 * Creates and binds view holders for one kind of model. The adapter assigns one view type per
 * presenter class, so every instance of a class must build interchangeable holders. Saved view
 * state is keyed by adapter position and discarded whenever the data changes.
 */
public interface ModulePresenter<M, VH extends RecyclerView.ViewHolder> {

    /**
     * The app logic should create and init the VH here, and return it for future binding.
     * @return the created view holder.
     */
    VH createViewHolder(ViewGroup viewGroup);

    /**
     * Bind the viewHolder to the model.
     * @param m the model being bound.
     * @param viewHolder the holder to bind to.
     * @param activity the hosting activity, may be null.
     * @param itemInfo the binding callback of the adapter.
     */
    void bindViewHolder(M m, VH viewHolder, Activity activity, ChainedProcessor itemInfo);

    /**
     * Called when the view is attached to the window.
     */
    void attachViewHolder(VH viewHolder);

    /**
     * Called when viewholder is not attached to the window anymore, for example when it got scrolled
     * out. The presenter shall not keep unnecessary resources (such as click listeners) at that point,
     * and wait for attach event to recreate it.
     */
    void detachViewHolder(VH viewHolder);

    /**
     * Whether to automatically save and restore view hierarchy state on recycle.
     * @return true, if wants the adapter to save and restore view state.
     * @see PresenterDefaults#defaultHasSavedState(ModulePresenter)
     */
    boolean hasSavedState();

    /**
     * How many columns will be placed in this presenters row.
     * @return the integer resource holding the # of columns, or -1 for the default.
     * @see PresenterDefaults#defaultSpanCount(ModulePresenter)
     */
    int getSpanCount();
}
