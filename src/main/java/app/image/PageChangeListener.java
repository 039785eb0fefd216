package app.image;

import androidx.viewpager.widget.ViewPager;

/**
 * Adds no methods of its own; every implementation is a ViewPager.i.
 */
public interface PageChangeListener extends ViewPager.i {
}
