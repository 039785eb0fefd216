package app.home.module.binder.layout;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.quadro.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;

import java.util.Collections;
import java.util.List;

import app.module.child.ModulePresenter;
import app.module.child.ModuleRecyclerAdapter;
import d.a.a.a.b.tiles.ContentSection;
import ui.module.tile.ModuleBinder;
import ui.module.tile.TileViewHolder;

/**
 * A module row whose tiles are laid out by one item presenter in a recycler: either a horizontal
 * list of all tiles, or a grid that shows only its first rows. The header and the see-all control
 * are bound by {@link ModuleBinder#bindHeader}.
 */
public abstract class RowModule<M extends ContentSection> extends ModuleBinder {

    public ModuleRecyclerAdapter adapter;

    /**
     * The presenter that creates and binds the tiles of this row.
     */
    public abstract ModulePresenter createItemPresenter();

    /**
     * Integer resource with the number of grid columns, or -1 for a horizontal list.
     */
    public int getColumnCountRes() {
        return -1;
    }

    /**
     * Grid rows shown before the see-all control takes over; horizontal lists show every tile.
     */
    public int getRowsShown() {
        return 1;
    }

    /**
     * Snapping applied to a horizontal list, or null for free scrolling.
     */
    public SnapHelper createSnapHelper() {
        return null;
    }

    /**
     * The number of tiles the row shows, or -1 when it shows all of them.
     */
    public int getMaxShown(Context context) {
        int columnsRes = getColumnCountRes();
        if (columnsRes == -1) {
            return -1;
        }
        return context.getResources().getInteger(columnsRes) * getRowsShown();
    }

    public static List<? extends ContentData> dataOf(ContentSection module) {
        return module.data != null ? module.data : Collections.<ContentData>emptyList();
    }

    /**
     * A grid offers see-all when it holds more tiles than it shows; a list when the section has
     * more tiles than were loaded into it.
     */
    @Override
    public boolean canShowSeeAll(Context context, ContentSection module) {
        int maxShown = getMaxShown(context);
        if (maxShown == -1) {
            return module.hasMore;
        }
        return dataOf(module).size() > maxShown;
    }

    @Override
    public void bindItems(ContentSection module, TileViewHolder tileHolder, Activity activity, ItemContext context) {
        RowHolder holder = (RowHolder) tileHolder;
        bindHeader(module, holder, activity);
        // Built on the first bind and kept, like the poster grid module; each bind points the
        // adapter at the current item context.
        if (adapter == null) {
            List<? extends ContentData> contents = dataOf(module);
            int maxShown = getMaxShown(activity);
            if (maxShown != -1) {
                contents = contents.subList(0, Math.min(maxShown, contents.size()));
            }
            adapter = new ModuleRecyclerAdapter(contents, activity, createItemPresenter());
        }
        adapter.bindingCallback = context;
        holder.recyclerView.swapAdapter(adapter, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_poster_grid, parent, false);
        RowHolder holder = new RowHolder(view);
        int columnsRes = getColumnCountRes();
        if (columnsRes == -1) {
            holder.recyclerView.setLayoutManager(
                    new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            SnapHelper snapHelper = createSnapHelper();
            if (snapHelper != null) {
                snapHelper.attachToRecyclerView(holder.recyclerView);
            }
        } else {
            holder.recyclerView.setLayoutManager(
                    new GridLayoutManager(view.getContext(), view.getResources().getInteger(columnsRes)));
        }
        return holder;
    }

    public static class RowHolder extends TileViewHolder {
        public RecyclerView recyclerView;

        public RowHolder(View view) {
            super(view);
            recyclerView = view.findViewById(R.id.module_recycler);
        }
    }
}
