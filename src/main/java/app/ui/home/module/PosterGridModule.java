/*
 * Binds a poster grid module: a header plus a RecyclerView laid out by a GridLayoutManager whose
 * span count comes from resources. Only the first module_poster_grid_max_data_shown items are
 * shown, and canShowSeeAll is true exactly when the module holds more than that. The child adapter
 * is built once per binder instance and reused on later binds, and each cell is inflated by
 * viewHolderFactory.
 */
package app.ui.home.module;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import d.a.a.a.b.tiles.ContentSection;
import app.module.child.ModuleRecyclerAdapter;
import app.module.child.SinglePresenterSelector;
import ui.module.tile.ModuleBinder;
import ui.module.tile.TileViewHolder;
import app.ui.module.grid.PosterGridItemFactory;
import com.quadro.tv.platform.R;

import java.util.List;

public class PosterGridModule<M extends ContentSection> extends ModuleBinder {
	public ModuleRecyclerAdapter adapter;
	public PosterGridItemFactory viewHolderFactory = new PosterGridItemFactory() {
		@Override
		public ItemHolder createViewHolder(ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_poster_grid_item, parent, false);
			return new ItemHolder(view);
		}
	};
	@Override
	public boolean canShowSeeAll(Context context, ContentSection module) {
		// For example, with a limit of 6, seven items allow see-all and six do not.
		return module.data.size() > context.getResources().getInteger(R.integer.module_poster_grid_max_data_shown);
	}

	@Override
	public void bindItems(ContentSection module, TileViewHolder tileHolder, Activity activity, ItemContext context) {
		PosterGridHolder holder = (PosterGridHolder) tileHolder;
		bindHeader((M) module, holder, activity);
		// The adapter and its sublist are created on the first bind only. Later binds reuse them
		// even if a different module is passed, and only refresh the binding callback.
		if (adapter == null) {
			int maxShown = activity.getResources().getInteger(R.integer.module_poster_grid_max_data_shown);
			// Math.min keeps subList in range when there are fewer items than the limit; for
			// example, a limit of 6 with 4 items gives subList(0, 4). The sublist is a view backed
			// by module.data.
			List contents = module.data.subList(0, Math.min(maxShown, module.data.size()));
			adapter = new ModuleRecyclerAdapter(contents, activity, null);
			adapter.setPresenterSelector(new SinglePresenterSelector(viewHolderFactory));
		}
		adapter.bindingCallback = context;
		// Passing false leaves the existing child views in place instead of removing and recycling
		// all of them.
		holder.recyclerView.swapAdapter(adapter, false);
	}
	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_poster_grid, parent, false);
		return new PosterGridHolder(view);
	}



	public static class PosterGridHolder extends TileViewHolder {
		public RecyclerView recyclerView;
		public PosterGridHolder(View view) {
			super(view);
			recyclerView = view.findViewById(R.id.module_recycler);
			// The column count is read from resources, so it can differ per configuration.
			GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(),
				view.getResources().getInteger(R.integer.module_poster_grid_spancount));
			recyclerView.setLayoutManager(layoutManager);
		}
	}
}
