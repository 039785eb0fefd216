/*
 * Binds a small-landscape list module whose item views are fixed children of the inflated layout
 * rather than RecyclerView rows. ListHolder collects those views once: on tablets from the rows of
 * a table, and elsewhere from a flat container. bindItems walks the collected views in order,
 * binding one data item per view and hiding any view left without data. canShowSeeAll compares the
 * data size with module_small_landscape_list_max_data_shown, independent of how many views the
 * layout holds.
 */
package app.ui.home.module;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.a.b.tiles.ContentSection;
import ui.module.tile.ModuleBinder;
import ui.module.tile.TileViewHolder;
import app.ui.module.grid.SmallLandscapeItemBinder;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.quadro.tv.platform.R;

import java.util.ArrayList;
import java.util.List;

public class SmallLandscapeListModule<M extends ContentSection> extends ModuleBinder {
	public SmallLandscapeItemBinder itemBinder = new SmallLandscapeItemBinder();

	@Override
	public boolean canShowSeeAll(Context context, ContentSection module) {
		return module.data.size() > context.getResources().getInteger(R.integer.module_small_landscape_list_max_data_shown);
	}

	@Override
	public void bindItems(ContentSection module, TileViewHolder tileHolder, Activity activity, ItemContext itemContext) {
		ListHolder holder = (ListHolder) tileHolder;
		bindHeader((M) module, holder, activity);
		List<? extends ContentData> contentData = module.data;
		int position = 0;
		// Views are filled in collection order. For example, 5 views and 3 items bind positions 0
		// to 2 and hide the last two. Items beyond the view count are not shown.
		for (int i = 0; i < holder.itemViews.size(); i++) {
			SmallLandscapeItemBinder.ItemHolder itemHolder = holder.itemViews.get(i);
			if (position >= contentData.size()) {
				// A view may still show data from an earlier bind, so it is hidden explicitly.
				itemHolder.tileView.setVisibility(View.GONE);
			} else {
				// Visibility is set back explicitly, because an earlier bind with less data may
				// have hidden this view.
				itemHolder.tileView.setVisibility(View.VISIBLE);
				// adapterPosition records the item's index in module.data for the cell binder.
				itemHolder.adapterPosition = position;
				itemBinder.binder.bindCell(contentData.get(position), itemHolder, activity, itemContext);
			}
			position++;
		}
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_small_landscape_list, parent, false);
		return new ListHolder(view);
	}


	public static class ListHolder extends TileViewHolder {
		public List<SmallLandscapeItemBinder.ItemHolder> itemViews = new ArrayList<>();
		public TextView titleView2, seeAllView2;
		public ListHolder(View view) {
			super(view);
			titleView2 = view.findViewById(R.id.module_title);
			seeAllView2 = view.findViewById(R.id.module_see_all);

			// Tablet layouts nest items as table, then row, then item. Every child of each row
			// becomes one holder, so the order runs row by row in column order.
			if (AppManager.isTablet()) {
				ViewGroup table = view.findViewById(R.id.children_table);
				int rows = table.getChildCount();
				for (int row = 0; row < rows; row++) { //table > row > item
					ViewGroup rowView = (ViewGroup) table.getChildAt(row);
					int items = rowView.getChildCount();
					for (int column = 0; column < items; column++) {
						View itemView = rowView.getChildAt(column);
						itemViews.add(new SmallLandscapeItemBinder.ItemHolder(itemView));
					}
				}
			} else {
				// Other devices use a single container whose direct children are the items.
				ViewGroup container = view.findViewById(R.id.children_container);
				int n = container.getChildCount();
				for (int i = 0; i < n; i++) {
					View itemView = container.getChildAt(i);
					itemViews.add(new SmallLandscapeItemBinder.ItemHolder(itemView));
				}
			}
		}
		@Override
		public TextView getTitleView2() {
			return titleView2;
		}
		@Override
		public View getSeeAllView() {
			return seeAllView2;
		}
	}
}
