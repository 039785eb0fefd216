/*
 * Adds item offsets for a grid, treating layout positions below spanCount as the top row.
 */
package app.image;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

  public int spacing;
  public int spanCount;
  public boolean includeEdge;

  public SpacingItemDecoration(int spacing, int spanCount) {
    this.spacing = spacing;
    this.spanCount = spanCount;
    includeEdge = false;
  }

  public SpacingItemDecoration(int spacing, int spanCount, boolean includeEdge) {
    this.spacing = spacing;
    this.spanCount = spanCount;
    this.includeEdge = includeEdge;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildLayoutPosition(view);

    boolean isTopRow = position < spanCount;
    // Example with spanCount 3: position 2 gives (2+1) % 3 == 0, so it is in the right column, and
    // positions 0 to 2 form the top row.
    boolean isRightColumn = (parent.getChildLayoutPosition(view) + 1) % spanCount == 0;

    // With includeEdge, only the gaps between items get spacing. Otherwise every item gets left
    // and bottom spacing, plus top spacing in the first row and right spacing in the last column.
    if (includeEdge) {
      outRect.top = isTopRow ? 0 : spacing;
      outRect.bottom = 0;
      outRect.right = isRightColumn ? 0 : spacing;
      outRect.left = 0;
    } else {
      outRect.top = isTopRow ? spacing : 0;
      outRect.bottom = spacing;
      outRect.right = isRightColumn ? spacing : 0;
      outRect.left = spacing;
    }
  }
}
