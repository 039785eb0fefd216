/*
 * Turns a list of season summaries into one text row each, labelled either with the all-episodes
 * title or with the localized season word plus the season name. The row at selectedPosition is
 * styled as selected, with a bold typeface and an underline. The adapter reads the presenter's
 * list directly, so changes to that list show once rows are rebound.
 */
package app.ui.detail.content;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadro.tv.platform.R;

import app.content.dictionary.Dictionary;
import d.a.a.a.b.tiles.SeasonSummary;
import app.util.TextBuilders;

import java.util.List;

/**
 * The adapter used to fill the season selector elements.
 *
 */
public class SeasonSelectorAdapter extends RecyclerView.Adapter {
    public List<SeasonSummary> seasons;
    public Context context;
    /**
     * Starts at the first row; nothing in this class changes it.
     */
    public  int                 selectedPosition = 0;
    public Typeface            selectedTypeface;
    public Typeface            normalTypeface;

    public class SeasonItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SeasonItemViewHolder(View view) {
            super(view);

            title = (TextView)view.findViewById(R.id.season_item_title);
        }
    }

    public SeasonSelectorAdapter(List<SeasonSummary> used, Context viewContext) {
        this.seasons = used;
        context = viewContext;
        selectedTypeface = Typeface.create("sans-serif-light", Typeface.BOLD);
        normalTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {
        SeasonItemViewHolder holder = (SeasonItemViewHolder)holder2;
        String seasonName = seasons.get(position).name;
        String allEpisodesTitle = Dictionary.getInstance().getString(R.string.all_episodes_title);
        // The all-episodes label is matched ignoring case, so a season the presenter renamed to it
        // shows the label as is. Any other name, say "3", becomes the season text, a space and
        // "3".
        boolean hasOverrideName = allEpisodesTitle.equalsIgnoreCase(seasonName) ? true : false;

        String title = hasOverrideName ? allEpisodesTitle : Dictionary.getInstance().getString(R.string.season_full_text)
                + " " + seasons.get(position).name;
        holder.title.setText(title);

        if (position == selectedPosition) {
            holder.title.setTypeface(selectedTypeface);
            holder.title.setTextColor(context.getResources().getColor(R.color.selected_text_color_normal_state));

            // The underline bit is set or cleared explicitly because rows are recycled and a
            // reused view keeps its previous paint flags.
            holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            holder.title.setTypeface(normalTypeface);
            holder.title.setTextColor(context.getResources().getColor(R.color.non_selected_text_color_normal_state));

            holder.title.setPaintFlags(holder.title.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        }

        // This colour replaces the one chosen above, so the final colour reflects only whether the
        // season has playable episodes. Selection stays visible through the typeface and underline
        // alone.
        if (seasons.get(position).hasPlayableEpisodes) {
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.gray));
        }

        if (hasOverrideName) {
            // Assumes the row's parent is a LinearLayout; the all-episodes row is narrowed to the
            // width of its text.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.title.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            holder.title.setLayoutParams(layoutParams);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = TextBuilders.inflateLayout(parent, R.layout.season_selector_item, parent, false);

        return new SeasonItemViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return seasons.size();
    }
}
