/*
 * A RecyclerView that, before it starts dragging, claims a move only once it has passed the touch
 * slop along an axis its layout manager can scroll; other moves are left to its children. It
 * records the pointer and its rounded start point on each down or pointer-down, and keeps its own
 * slop in step with setScrollingTouchSlop.
 */
package com.symerex.client.connect.mobile.tablet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class NestedRecyclerView extends RecyclerView {
  public int activePointerId = MotionEvent.INVALID_POINTER_ID;
  public int initialX;
  public int initialY;
  public int touchSlop;

  public NestedRecyclerView(Context context) {
    this(context, null);
  }

  public NestedRecyclerView(Context context,
                            @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NestedRecyclerView(Context context,
                            @Nullable AttributeSet attrs,
                            int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    final ViewConfiguration vc = ViewConfiguration.get(getContext());
    touchSlop = vc.getScaledTouchSlop();
  }

  @Override
  public void setScrollingTouchSlop(int slopConstant) {
    super.setScrollingTouchSlop(slopConstant);
    final ViewConfiguration vc = ViewConfiguration.get(getContext());
    switch (slopConstant) {
      case TOUCH_SLOP_DEFAULT:
        touchSlop = vc.getScaledTouchSlop();
        break;
      case TOUCH_SLOP_PAGING:
        touchSlop = vc.getScaledPagingTouchSlop();
        break;
      // Any other constant leaves the previous slop in place.
      default:
        break;
    }
  }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                activePointerId = e.getPointerId(actionIndex);
                // Adding 0.5 before the cast rounds non-negative coordinates to the nearest pixel.
                initialX = (int) (e.getX(actionIndex) + 0.5f);
                initialY = (int) (e.getY(actionIndex) + 0.5f);
                break;

            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(activePointerId);
                // The tracked pointer is absent from this event, so the move is neither
                // intercepted nor passed to RecyclerView.
                if (index < 0) {
                    return false;
                }

                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);
                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    final int dx = x - initialX;
                    final int dy = y - initialY;
                    boolean startScroll = false;

                    final boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    final boolean canScrollVertically = getLayoutManager().canScrollVertically();

                    // Horizontal-only layout with slop 8: dx 20, dy 5 qualifies; dx 12, dy 20 does
                    // not, since vertical movement dominates and cannot be scrolled. With both
                    // axes scrollable, passing the slop on either one is enough.
                    if (canScrollHorizontally
                            && Math.abs(dx) > touchSlop
                            && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
                        startScroll = true;
                    }
                    if (canScrollVertically
                            && Math.abs(dy) > touchSlop
                            && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
                        startScroll = true;
                    }
                    // A qualifying move still needs RecyclerView's own check to be intercepted; a
                    // non-qualifying one returns false without reaching it.
                    return startScroll && super.onInterceptTouchEvent(e);
                }
                break;
            }
        }

        return super.onInterceptTouchEvent(e);
    }
}
