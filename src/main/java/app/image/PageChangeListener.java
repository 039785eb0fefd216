package app.image;

import androidx.viewpager.widget.ViewPager;

/**
 * Adds no methods of its own; every implementation is a ViewPager.OnPageChangeListener.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
