package app.ui.home.module;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.a.b.tiles.ContentSection;
import app.module.child.ModulePresenter;
import app.module.child.ModuleRecyclerAdapter;
import app.module.child.SinglePresenterSelector;
import ui.module.tile.ModuleBinder;
import com.quadro.tv.platform.R;

import java.util.List;

/**
 * One section of the mobile search results: a titled grid that shows at most limit items, each
 * bound by the item presenter of the subclass. More items than limit show the see-all control.
 */
public abstract class ResultSection extends ModuleBinder<ContentSection, PosterGridModule.PosterGridHolder> {
	public int limit;

	public abstract ModulePresenter createItemPresenter();

	@Override
	public boolean canShowSeeAll(Context context, ContentSection section) {
		return section.data.size() > limit;
	}

	@Override
	public void bindItems(ContentSection section, PosterGridModule.PosterGridHolder holder, Activity activity, ItemContext context) {
		bindHeader(section, holder, activity);
		List contents = section.data.subList(0, Math.min(limit, section.data.size()));
		ModuleRecyclerAdapter adapter = new ModuleRecyclerAdapter(contents, activity, null);
		adapter.setPresenterSelector(new SinglePresenterSelector(createItemPresenter()));
		adapter.bindingCallback = context;
		holder.recyclerView.swapAdapter(adapter, false);
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_poster_grid, parent, false);
		return new PosterGridModule.PosterGridHolder(view);
	}
}
