/*
 * Presents a titled horizontal row of items. Each ModuleItem builds its own ModuleRecyclerAdapter
 * from its items, an activity and a child presenter. Binding puts that adapter on the holder's
 * list and shows the title only when it is non-empty. The holder sets up the horizontal linear
 * layout once, when it is created.
 */
package app.ui.rowlist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadro.tv.platform.R;

import app.content.model.ChainedProcessor;
import app.module.child.ModulePresenter;
import app.module.child.ModuleRecyclerAdapter;
import app.module.child.PresenterDefaults;
import app.track.model.StringUtils;
import app.util.TextBuilders;

import java.util.List;

public class HorizontalListPresenter
        implements ModulePresenter<HorizontalListPresenter.ModuleItem, HorizontalListPresenter.HorizontalListHolder> {
    @Override
    public void bindViewHolder(ModuleItem item,
                               HorizontalListPresenter.HorizontalListHolder cell,
                               Activity activity,
                               ChainedProcessor trackingContext) {
        // An empty title hides the title view with GONE, so the row collapses onto the list.
        if (StringUtils.isNotEmpty(item.title)) {
            cell.title.setText(item.title);
            cell.title.setVisibility(View.VISIBLE);
        } else {
            cell.title.setVisibility(View.GONE);
        }
        // The adapter comes from the item, so rebinding the same item shows the same adapter
        // instance rather than a new one.
        cell.list.setAdapter(item.adapter);
    }

    @Override
    public void detachViewHolder(HorizontalListHolder holder) {}

    @Override
    public void attachViewHolder(HorizontalListHolder holder) {}

    @Override
    public HorizontalListHolder createViewHolder(ViewGroup parent) {
        View view = TextBuilders.inflateLayout(parent, R.layout.module_horizontal_list, parent, false);
        return new HorizontalListHolder(view);
    }

    @Override
    public boolean hasSavedState() {
        return true;
    }

    @Override
    public int getSpanCount() {
        return PresenterDefaults.defaultSpanCount(this);
    }

    public static class ModuleItem {
        public String title;
        public ModuleRecyclerAdapter adapter;

        /**
         * The adapter is built once, here, from the items given at construction.
         */
        public ModuleItem(List<?> items, String title, ModulePresenter presenter, Activity activity) {
            this.title = title;
            adapter = new ModuleRecyclerAdapter(items, activity, presenter);
        }
    }

    public static class HorizontalListHolder extends RecyclerView.ViewHolder {
        public RecyclerView list;
        public TextView title;

        public HorizontalListHolder(View itemView) {
            super(itemView);
            list = itemView.findViewById(R.id.listrow_recyclerview);
            // Fixed size is off, so changes to the adapter's contents may resize the row.
            list.setHasFixedSize(false);

            // The layout manager takes its context from the inflated row view.
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            list.setLayoutManager(layoutManager);

            title = itemView.findViewById(R.id.module_title);
        }
    }
}
