/*
 * Rows fragment that finds its VerticalGridView once the base view is built. If rowAdapter was
 * set, it adds it to that grid as a child selection listener.
 */
package app.ui.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.VerticalGridView;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;

/**
 * Rows fragment that keeps a reference to its vertical grid view
 * and binds the row adapter to it once the view is created.
 */
public class DetailsGridFragment extends RowsSupportFragment {
    public OnChildViewHolderSelectedListener rowAdapter;
    public VerticalGridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Throwing here when the grid is not found means gridView is non-null by the time
        // onViewCreated runs.
        if ((gridView = findGridViewFromRoot(rootView)) == null) {
            throw new IllegalStateException(
                    "Failed to find Vertical Grid View. Has Leanback changed the view id?");
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rowAdapter must be set before the view is created; a value set later is not added to
        // this grid.
        if (rowAdapter != null) {
            gridView.addOnChildViewHolderSelectedListener(rowAdapter);
        }
    }

}
