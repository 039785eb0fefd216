/*
 * Gives each grid item the promoted-items margin on its left, right and bottom sides. The top
 * margin is added for every item except the one at layout position 0, which stays flush with the
 * top.
 */
package app.offer.details.v1;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quadro.tv.platform.R;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public final OfferDetailsFragment fragment;


    public GridSpacingDecoration( OfferDetailsFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Looked up on each call from the fragment's resources, as a whole pixel size.
        int spacing = fragment.getResources().getDimensionPixelSize(R.dimen.promoted_items_margin);

        outRect.bottom = spacing;

        if (parent.getChildLayoutPosition(view) > 0) {
            outRect.top = spacing;
        } else {
            outRect.top = 0;
        }


        outRect.left = spacing;
        outRect.right = spacing;
    }
}
