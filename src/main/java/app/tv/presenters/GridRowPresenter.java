package app.tv.presenters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.inline.SimpleInlineContainer;

import app.animation.DimenIds;

import r.m.s.e0;
import r.m.s.o0;
import r.m.s.u0;

public class GridRowPresenter extends e0
{
    public int selectedPosition;
    public int horizontalSpacing;
    public int numRows;
    public RecyclerView.RecycledViewPool recycledPool;
    public int negativeTopPadding;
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
    public int a(final o0 presenter) {
        return this.numRows;
    }
    
    @Override
    public u0.b b(final ViewGroup viewGroup) {
        final e0.d_2 rowViewHolder = (e0.d_2)super.b(viewGroup);
        return new InlineViewHolder(rowViewHolder.a_5, rowViewHolder.o, rowViewHolder.n, this.recycledPool);
    }
    
    @Override
    public void a(final u0.b viewHolder, final Object item) {
        super.a(viewHolder, item);
        final e0.d_2 rowViewHolder = (e0.d_2)viewHolder;
        final HorizontalGridView gridView = rowViewHolder.o;
        if (this.horizontalSpacing >= 0) {
            gridView.setHorizontalSpacing(this.horizontalSpacing);
        }
        else {
            gridView.setHorizontalSpacing(gridView.getResources().getDimensionPixelSize(DimenIds.tv_horizontal_gridview_item_margin));
        }
        if (this.selectedPosition >= 0) {
            gridView.setSelectedPosition(this.selectedPosition);
        }
        if (this.leftMargin > 0) {
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)rowViewHolder.a_5.getLayoutParams();
            layoutParams.setMargins(this.leftMargin, 0, 0, 0);
            rowViewHolder.a_5.setLayoutParams(layoutParams);
        }
    }
    
    public class InlineViewHolder extends e0.d_2
    {
        public SimpleInlineContainer inlineContainer;
        
        public InlineViewHolder(final View view, final HorizontalGridView horizontalGridView, final e0 presenter, final RecyclerView.RecycledViewPool recycledViewPool) {
            super(view, horizontalGridView, presenter);
            this.inlineContainer = new SimpleInlineContainer(view.getContext());
            // Keep the inline container behind the row content
            this.inlineContainer.getView().setZ(-1.0f);
            ((ViewGroup)view).addView(this.inlineContainer.getView());
            this.inlineContainer.setNegativeTopMargin(GridRowPresenter.this.negativeTopPadding);
            if (recycledViewPool != null) {
                horizontalGridView.setRecycledViewPool(recycledViewPool);
            }
        }
    }
}
