package app.module.child;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Provides an adapter item which gives additional information such as
 * the presenter to the recyclerview in the module child.
 * @param <DATA> the type of the bound model
 * @param <PRESENTER> the presenter that binds the model
 */
public class PresenterItem<DATA, PRESENTER extends ModulePresenter<DATA, ? extends RecyclerView.ViewHolder>> {
    /**
     * Only data reaches bindViewHolder; the adapter unwraps it before binding.
     */
    public final DATA data;
    public final PRESENTER presenter;

    public PresenterItem(DATA data, PRESENTER presenter) {
        this.data = data;
        this.presenter = presenter;
    }
}
