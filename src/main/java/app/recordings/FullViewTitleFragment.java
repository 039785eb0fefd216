/*
 * Details fragment that shows the module rows under a custom title view. Inflating the title view
 * also pads it and keeps its adapter. Each start picks the rows' vertical alignment from the first
 * row: a full bleed item aligns at the top (0), and any other first row, or an empty or missing
 * adapter, aligns at the details content offset.
 */
package app.recordings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.tv.modules.FullViewTitleView;

import app.animation.DimenIds;
import app.browse.all.DetailsFragment;
import app.tv.presenters.FullBleedRowPresenter;

import androidx.leanback.widget.ObjectAdapter;

/**
 * Shows the module rows below a full view title.
 */
public class FullViewTitleFragment extends DetailsFragment {

    /**
     * Set in onInflateTitleView from the title view. It is null until the view exists.
     */
    public FullViewTitleView.ViewAdapter viewAdapter;

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FullViewTitleView contentView = new FullViewTitleView(getContext());
        // Left padding comes from the title dimension; top, right and bottom all share the grid's
        // side padding.
        applyViewPadding(contentView);
        viewAdapter = contentView.getViewAdapter();
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        androidx.leanback.app.RowsSupportFragment rowsFragment = getRowsSupportFragment();
        if (rowsFragment != null) {
            // a full bleed first row starts at the top, other rows get the details offset
            ObjectAdapter adapter = rowsFragment.getAdapter();
            // With an empty adapter the offset branch is taken, so rows loaded later keep that
            // offset unless the loader sets alignment itself.
            if (adapter == null
                    || adapter.size() <= 0
                    || !(adapter.get(0) instanceof FullBleedRowPresenter.FullBleedModuleItem)) {
                rowsFragment.setAlignment(getContext().getResources().getDimensionPixelSize(DimenIds.tv_details_content_offset));
            } else {
                if (getRowsSupportFragment() != null) {
                    getRowsSupportFragment().setAlignment(0);
                }
            }
        }

    }

    /**
     * Left padding uses title_padding_left, so the title lines up apart from the grid's side
     * padding used on the other three sides.
     */
    public void applyViewPadding(View contentView) {
        int viewPadding = getResources().getDimensionPixelSize(DimenIds.browse_grid_padding_left_right);
        contentView.setPadding(getResources()
                        .getDimensionPixelSize(DimenIds.title_padding_left),
                viewPadding, viewPadding, viewPadding);
    }

}
