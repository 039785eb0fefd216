package app.module.child;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A partial implementation of ModulePresenter with defaults and empty implementations and allows the
 * implementation to focus on just the methods needing overwriting.
 */
public abstract class BasePresenter <M, VH extends RecyclerView.ViewHolder> implements ModulePresenter<M, VH> {

    /**
     * Attach and detach do nothing here; subclasses override them when they keep listeners that
     * should live only while attached.
     */
    @Override
    public void attachViewHolder(VH viewHolder) {
    }

    @Override
    public boolean hasSavedState() {
        // No saved state and one column unless a subclass overrides these.
        return PresenterDefaults.defaultHasSavedState(this);
    }

    @Override
    public int getSpanCount() {
        return PresenterDefaults.defaultSpanCount(this);
    }

    @Override
    public void detachViewHolder(VH viewHolder) {
    }

}
