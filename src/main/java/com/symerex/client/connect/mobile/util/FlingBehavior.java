/*
 * Tracks the direction of the latest nested pre-scroll so that a later fling can be checked
 * against it. onNestedPreScroll records the direction in scrollingDown, and onNestedFling reads it
 * to decide whether to flip the sign of the fling velocity. Neither override passes the event on
 * to the AppBarLayout.Behavior superclass.
 */
package com.symerex.client.connect.mobile.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public final class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * True when the last pre-scroll had a positive dy. It is written only by onNestedPreScroll and
     * read by onNestedFling.
     */
    public boolean scrollingDown;

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout,
                     View target, float velocityX, float velocityY, boolean consumed) {

        float newVelocityY = velocityY;

        // Flip the fling direction when it disagrees with the last scroll direction
        if ((newVelocityY > 0 && !scrollingDown)
                || (newVelocityY < 0 && scrollingDown)) {
            // For example, a velocityY of 500 while scrollingDown is false becomes -500, so the
            // sign follows the recorded scroll direction.
            newVelocityY = newVelocityY * -1;
        }

        if (target instanceof RecyclerView && newVelocityY < 0) {
            RecyclerView recyclerView = (RecyclerView) target;
            int topPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
        }

        // Returning false reports the fling as not consumed by this behavior, whichever branch ran
        // above.
        return false;
    }

    /**
     * Records whether the content is currently scrolling down.
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        AppBarLayout appBarLayout = (AppBarLayout) child;
        // A dy of zero also counts as not scrolling down.
        scrollingDown = dy > 0;
    }
}
