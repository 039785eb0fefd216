/*
 * Makes the featured pager wrap around by reporting an endless page count and mapping each pager
 * position back onto the real item list with a modulo.
 */
package app.ui.featured.pager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.module.child.ModulePresenter;
import app.track.model.StringUtils;
import app.ui.featured.FeaturedCellView;

import java.util.Collection;
import java.util.List;

public class LoopingPagerAdapter<T extends FeaturedCellView> extends FeaturedPagerAdapter {
    public boolean looping;

    public LoopingPagerAdapter(Activity activity, ModulePresenter presenter, List items) {
        super(activity, presenter, items);
        // Looping is decided once, here: it is on only for two or more items, so an empty or
        // single-item list pages normally. It is not recomputed if the list later changes.
        looping = StringUtils.isNotEmpty((Collection) items) && items.size() > 1;
    }

    // An endless count lets the pager wrap around when there is more than one item.
    @Override
    public int getCount() {
        return looping ? Integer.MAX_VALUE : items.size();
    }

    public int getRealCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (looping) {
            // Example: with 3 items, pager position 7 binds item 1, and the cell is given position
            // 1, not 7.
            position = position % getRealCount();
        }
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        if (looping) {
            position = position % getRealCount();
        }
        collection.removeView((View) view);
    }
}
