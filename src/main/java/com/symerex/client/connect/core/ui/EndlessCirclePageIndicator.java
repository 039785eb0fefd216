/*
 * Draws one dot per page, fills the dot at the current position, and redraws when the attached
 * pager selects a page. The page count comes from setCount in endless mode, or from the pager's
 * adapter otherwise. The selected index is the pager position modulo that count. Changing the
 * count, the mode or the pager requests a new layout, because the measured width depends on the
 * count.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of circles, one per page, with the current page filled. For an endless pager (an
 * AutoRotateViewPager whose adapter repeats its pages) the count is set with setCount and the
 * pager position is taken modulo that count.
 */
public class EndlessCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    private ViewPager viewPager;
    private boolean endless;
    private int count;
    private int currentPage;

    public EndlessCirclePageIndicator(Context context) {
        this(context, null);
    }

    public EndlessCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp: a 4 dp radius and an 8 dp gap. At density 2.0 that is an 8 px radius
        // and a 16 px gap.
        radius = 4 * density;
        spacing = 8 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.WHITE);
    }

    /**
     * With an endless indicator the page count comes from setCount; otherwise it is the pager
     * adapter's count.
     */
    public void setIsEndlessIndicator(boolean endless) {
        this.endless = endless;
        requestLayout();
        invalidate();
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        // Attaching the same pager again returns early, so the listener is never added twice.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            // Seeds the selection from the pager, because onPageSelected only reports later
            // changes.
            currentPage = pager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (endless) {
            return count;
        }
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        return adapter != null ? adapter.getCount() : 0;
    }

    private int getSelectedIndex(int pageCount) {
        if (pageCount == 0) {
            return 0;
        }
        // For example, position 1003 with 4 pages gives index 3. The negative branch only matters
        // for a negative position, since Java's % keeps the sign of the dividend.
        int index = currentPage % pageCount;
        return index < 0 ? index + pageCount : index;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pageCount = getPageCount();
        // The width holds pageCount circles plus the gaps between them, plus 1 px against
        // truncation. For example, 3 pages at radius 8 with gap 16 give 48 + 32 + 1 = 81 px, plus
        // padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + pageCount * 2 * radius
                + Math.max(0, pageCount - 1) * spacing + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int pageCount = getPageCount();
        if (pageCount == 0) {
            return;
        }
        int selected = getSelectedIndex(pageCount);
        float rowWidth = pageCount * 2 * radius + (pageCount - 1) * spacing;
        // Centres the row in the full view width, ignoring horizontal padding, and then moves to
        // the centre of the first circle.
        float left = (getWidth() - rowWidth) / 2f + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < pageCount; i++) {
            float cx = left + i * (2 * radius + spacing);
            canvas.drawCircle(cx, cy, radius, i == selected ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The raw position is stored and only reduced in getSelectedIndex at draw time, so a later
        // setCount still maps it correctly.
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
