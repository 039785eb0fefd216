/*
 * Shows a horizontal strip of seasons on a series detail page. The first bindViewHolder builds a
 * SeasonSelectorAdapter over the season list from the SeasonSource and fills blank season names
 * with the localized all-episodes title in place. It adds a touch listener only when there is more
 * than one season. Later binds reuse that adapter and ignore new content.
 */
package app.ui.detail.content;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.quadro.tv.platform.R;

import app.content.ChannelTouchListener;
import app.content.dictionary.Dictionary;
import app.content.model.ChainedProcessor;
import d.a.a.a.b.tiles.SeasonSummary;
import app.content2.SeasonSource;
import app.module.child.ItemBinder;
import app.module.child.ModulePresenter;
import app.module.child.PresenterDefaults;
import app.track.model.StringUtils;
import app.util.TextBuilders;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter used in order to display the season selector.
 *
 */
public class SeasonSelectorPresenter implements ModulePresenter {
    /**
     * The view used to display the available seasons.
     */
    public static class SeasonSelectorViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView seasonList;

        public SeasonSelectorViewHolder(View view) {
            super(view);
            // Orientation 0 is LinearLayoutManager.HORIZONTAL, with no reversed layout. Nested
            // scrolling is turned off, so the strip does not take part in the outer list's
            // scrolling.
            LinearLayoutManager manager = new LinearLayoutManager(AppManager.getAppContext(), 0, false);
            seasonList = (RecyclerView) view.findViewById(R.id.detail_season_listview);

            seasonList.setLayoutManager(manager);
            seasonList.setNestedScrollingEnabled(false);
        }
    }

    /**
     * The source used when fetching localized strings.
     */
    public Dictionary cardSource;

    /**
     * The adapter used to update the backing collection.
     */
    public SeasonSelectorAdapter adapter;

    /**
     * The listener for selection actions.
     */
    public ItemBinder actionListener;

    /**
     * Construct a new instance of SeasonSelectorPresenter.
     *
     * @param source
     *      The source of localized strings for the viewer.
     */
    public SeasonSelectorPresenter(Dictionary source) {
        this.cardSource = source;
    }

    @Override
    public void bindViewHolder(Object content, RecyclerView.ViewHolder holder, Activity activity,
            ChainedProcessor processor) {
        SeasonSource source = (SeasonSource)content;
        SeasonSelectorViewHolder viewHolder = (SeasonSelectorViewHolder)holder;
        // The adapter is built once per presenter; this guard skips everything else, so a second
        // holder or a different SeasonSource binds nothing new.
        if (adapter == null) {
            // This list only mirrors the shown names so that their count can be checked below.
            ArrayList<String> dataSource = new ArrayList<String>(5);
            List<SeasonSummary> vec = source.getSeasons();

            if (StringUtils.hasItems(vec)) {
                // Add the already available season tiles.
                for (SeasonSummary tile: vec) {
                    // The name is rewritten on the summary itself, so the adapter, which reads the
                    // same objects, shows the all-episodes title for it.
                    if (tile.name.isEmpty()) {
                        String name = cardSource.getString(R.string.all_episodes_title);
                        tile.name = name;
                        dataSource.add(cardSource.getString(R.string.all_episodes_title));
                    } else {
                        dataSource.add(tile.name);
                    }
                }
            } else {
                // Add the default "all seasons" tile.
                dataSource.add(cardSource.getString(R.string.all_episodes_title));
                String name = cardSource.getString(R.string.all_episodes_title);

                // With no seasons, one all-episodes summary is appended to the list from
                // getSeasons. That leaves exactly one item, and so no click listener.
                vec.add(new SeasonSummary(name, 0, false));
            }

            // The activity serves as the adapter's context for resolving colours.
            adapter = new SeasonSelectorAdapter(vec, activity);
            viewHolder.seasonList.setAdapter(adapter);

            // A single item gets no touch listener, so touching the only season does nothing here.
            if (dataSource.size() > 1) {
                // Create the click listener, only if more than one item.
                RecyclerView rView = viewHolder.seasonList;
                ChannelTouchListener.ItemLongPressListener tick = new SeasonClickListener(this);
                rView.addOnItemTouchListener(new ChannelTouchListener(activity, rView, tick));
            }
        }
    }

    @Override
    public void detachViewHolder(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void attachViewHolder(RecyclerView.ViewHolder holder) {
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new SeasonSelectorViewHolder(TextBuilders.inflateLayout(parent, R.layout.season_selector, parent, false));
    }

    @Override
    public boolean hasSavedState() {
        return PresenterDefaults.defaultHasSavedState(this);
    }

    @Override
    public int getSpanCount() {
        return PresenterDefaults.defaultSpanCount(this);
    }
}
