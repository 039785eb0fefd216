/*
 * Feeds a ViewPager with featured tiles. Each page is a fresh holder from the module presenter,
 * bound to the item at its position, and the key returned to the pager is the holder's root view
 * itself.
 */
package app.ui.featured.pager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.symerex.client.connect.core.datasources.ContentData;

import app.content.model.ChainedProcessor;
import app.module.child.ModulePresenter;
import app.ui.featured.FeaturedCellView;

import java.util.List;

public class FeaturedPagerAdapter<T extends FeaturedCellView> extends PagerAdapter {
    /**
     * Read by each instantiateItem call, so it must be set before pages are created; it stays null
     * until then.
     */
    public ChainedProcessor trackingContext;
    public final Activity activity;
    public final List<ContentData> items;
    public ModulePresenter presenter;

    public FeaturedPagerAdapter(Activity activity, ModulePresenter presenter, List<ContentData> items) {
        this.activity = activity;
        this.items = items;
        this.presenter = presenter;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView.ViewHolder holder = presenter.createViewHolder(container);
        View view = holder.itemView;
        ((FeaturedCellView) holder).setPosition(position);
        ContentData data = items.get(position);
        presenter.bindViewHolder(data, holder, activity, trackingContext);
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the view itself as the page key.
        return view == object;
    }
}
