/*
 * Leanback list-row presenter that adjusts each row's horizontal grid on bind and wraps every row
 * view holder so it carries an inline container. The constructors set the defaults: no forced
 * selection, spacing read from resources, recycled pool size 5 and the inline negative top
 * padding. createRowViewHolder builds the superclass holder and moves its view, grid and presenter
 * into InlineViewHolder. That holder attaches the container and, if one was given, the shared
 * RecyclerView pool. onBindRowViewHolder then applies spacing, selection and left margin each time
 * a row is bound.
 */
package app.tv.presenters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.inline.SimpleInlineContainer;

import app.animation.DimenIds;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

public class GridRowPresenter extends ListRowPresenter
{
    /**
     * Grid position to select on bind. A negative value leaves the grid's own selection alone.
     */
    public int selectedPosition;
    /**
     * Pixel gap between items. A negative value means the default dimension is read from resources
     * on every bind.
     */
    public int horizontalSpacing;
    /**
     * Returned by getRecycledPoolSize for every item presenter, whichever presenter asks.
     */
    public int numRows;
    /**
     * Pool shared across rows. When it is null, each row's grid keeps its own pool.
     */
    public RecyclerView.RecycledViewPool recycledPool;
    /**
     * Dimension id passed to each inline container as its negative top margin. It is read when a
     * holder is created, so a later change only affects new holders.
     */
    public int negativeTopPadding;
    /**
     * Left margin in pixels, applied on bind. Zero or less leaves the row's layout params
     * untouched.
     */
    public int leftMargin;

    public GridRowPresenter() {
        this.selectedPosition = -1;
        this.horizontalSpacing = -1;
        this.numRows = 5;
        this.negativeTopPadding = DimenIds.tv_inline_negative_top_padding;
    }

    public GridRowPresenter(final RecyclerView.RecycledViewPool recycledPool) {
        this.selectedPosition = -1;
        this.horizontalSpacing = -1;
        this.numRows = 5;
        this.negativeTopPadding = DimenIds.tv_inline_negative_top_padding;
        this.recycledPool = recycledPool;
    }
    
    /**
     * mode and shadowEnabled go to ListRowPresenter. The two values after them overwrite the -1
     * defaults set just above.
     */
    public GridRowPresenter(final int mode, final boolean shadowEnabled, final int horizontalSpacing, final int selectedPosition) {
        super(mode, shadowEnabled);
        this.selectedPosition = -1;
        this.horizontalSpacing = -1;
        this.numRows = 5;
        this.negativeTopPadding = DimenIds.tv_inline_negative_top_padding;
        this.horizontalSpacing = horizontalSpacing;
        this.selectedPosition = selectedPosition;
    }
    
    public GridRowPresenter(final int mode) {
        super(mode, false);
        this.selectedPosition = -1;
        this.horizontalSpacing = -1;
        this.numRows = 5;
        this.negativeTopPadding = DimenIds.tv_inline_negative_top_padding;
    }
    
    @Override
    public int getRecycledPoolSize(final Presenter presenter) {
        return this.numRows;
    }
    
    @Override
    public RowPresenter.ViewHolder createRowViewHolder(final ViewGroup viewGroup) {
        final ListRowPresenter.ViewHolder rowViewHolder = (ListRowPresenter.ViewHolder)super.createRowViewHolder(viewGroup);
        // Reuses the view and grid that ListRowPresenter built, so the inline container is
        // attached to the same row view.
        return new InlineViewHolder(rowViewHolder.view, rowViewHolder.getGridView(), rowViewHolder.getListRowPresenter(), this.recycledPool);
    }
    
    @Override
    public void onBindRowViewHolder(final RowPresenter.ViewHolder viewHolder, final Object item) {
        // Runs first, so the spacing, selection and margin below are applied on top of the default
        // binding.
        super.onBindRowViewHolder(viewHolder, item);
        final ListRowPresenter.ViewHolder rowViewHolder = (ListRowPresenter.ViewHolder)viewHolder;
        final HorizontalGridView gridView = rowViewHolder.getGridView();
        if (this.horizontalSpacing >= 0) {
            gridView.setHorizontalSpacing(this.horizontalSpacing);
        }
        else {
            // Fallback when no explicit spacing was given, resolved through the grid's own
            // resources.
            gridView.setHorizontalSpacing(gridView.getResources().getDimensionPixelSize(DimenIds.tv_horizontal_gridview_item_margin));
        }
        if (this.selectedPosition >= 0) {
            gridView.setSelectedPosition(this.selectedPosition);
        }
        if (this.leftMargin > 0) {
            // Assumes the row view's layout params are LinearLayout params; other params would
            // fail this cast.
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)rowViewHolder.view.getLayoutParams();
            layoutParams.setMargins(this.leftMargin, 0, 0, 0);
            rowViewHolder.view.setLayoutParams(layoutParams);
        }
    }
    
    /**
     * Non-static inner class so its constructor can read the enclosing presenter's
     * negativeTopPadding.
     */
    public class InlineViewHolder extends ListRowPresenter.ViewHolder
    {
        public SimpleInlineContainer inlineContainer;
        
        public InlineViewHolder(final View view, final HorizontalGridView horizontalGridView, final ListRowPresenter presenter, final RecyclerView.RecycledViewPool recycledViewPool) {
            super(view, horizontalGridView, presenter);
            this.inlineContainer = new SimpleInlineContainer(view.getContext());
            // Keep the inline container behind the row content
            this.inlineContainer.getView().setZ(-1.0f);
            ((ViewGroup)view).addView(this.inlineContainer.getView());
            // Uses the presenter's value at the moment the holder is built.
            this.inlineContainer.setNegativeTopMargin(GridRowPresenter.this.negativeTopPadding);
            // With no shared pool, the grid keeps the pool it already has.
            if (recycledViewPool != null) {
                horizontalGridView.setRecycledViewPool(recycledViewPool);
            }
        }
    }
}
