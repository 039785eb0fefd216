/*
 * Renders each season summary as a text header in a Leanback row and lets a click switch the
 * selected season. onBindViewHolder builds the label, then reads selectedSeasonName and seasonsRow
 * from the fragment in headerCallback to choose focusability, colors and underline. A click goes
 * through headerListener, cast to the same fragment type. It stores the season name, marks every
 * item in seasonsRow as changed so the headers rebind, and asks the fragment's seriesLoader for
 * that season's episodes. headerCallback must hold a DetailsSeriesEpisodeFragment before the first
 * bind.
 */
package app.tv.cards;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.ui.AnimatedTextView;

import app.animation.CardLayoutIds;
import app.animation.ColorIds;
import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.ViewIds;
import app.content.dictionary.Dictionary;
import app.shows.browse.DetailsSeriesEpisodeFragment;
import d.a.a.a.b.tiles.SeasonSummary;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;

/**
 * A Presenter used to show the season titles.
 */
public class TextHeaderPresenter extends Presenter {

    /**
     * Read when a click happens, not at bind time, so it can be set after binding. While it is
     * null, clicks do nothing. When set, it must be a DetailsSeriesEpisodeFragment because onClick
     * casts it.
     */
    public InfoLayoutMarker headerListener; 
    /**
     * Read and cast to DetailsSeriesEpisodeFragment on every bind to get the current selection and
     * the seasons row.
     */
    public HeaderListener headerCallback;
    /**
     * Supplies the localized prefix put in front of purely numeric season names.
     */
    public Dictionary textResolver;


    public TextHeaderPresenter(Dictionary textResolver) {
        super();
        this.textResolver = textResolver;
    }

    /**
     * Leanback override to create the View Holder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because the row's RecyclerView adds the returned view itself.
        View view = inflater.inflate(LayoutIds.tv_text_headers_list_row_layout, parent, false);

        return new HeaderViewHolder(view);
    }

    /**
     * Leanback override to bind the View Holder with data
     */
    @Override
    public void onBindViewHolder(ViewHolder masterHolder, Object data) {
        HeaderViewHolder vh = (HeaderViewHolder) masterHolder;
    
        Resources res = vh.view.getResources();
        final String headerText;
    
        // Bound items must be SeasonSummary; any other type fails this cast.
        final SeasonSummary seasonSummary = (SeasonSummary) data;
        // A name made only of digits gets the localized season_full_text, a space, then the
        // number, so "2" is shown after the prefix. Any other name, such as "Specials", is shown
        // unchanged.
        headerText = TextUtils.isDigitsOnly(seasonSummary.name) 
            ? (this.textResolver.getString(StringIds.season_full_text) 
                    + " " + seasonSummary.name) 
            : seasonSummary.name;
    
        vh.headerTitle.setText(headerText);
    
    
        // Check if the header is currently selected
        String selectedSeasonName = ((DetailsSeriesEpisodeFragment) headerCallback).selectedSeasonName;
        // The match ignores case, so a stored "season 1" selects a header named "Season 1". A null
        // selection selects no header.
        boolean shouldSelect =
            selectedSeasonName != null && selectedSeasonName.equalsIgnoreCase(seasonSummary.name);
    
        // A single item in the episodes row makes the headers not focusable
        ListRow episodesRow = ((DetailsSeriesEpisodeFragment) headerCallback).seasonsRow;
        // With exactly one item in seasonsRow, the header cannot take focus and only gets the
        // plain color. This branch sets neither a click listener nor the selected state.
        if (episodesRow != null && episodesRow.getAdapter().size() == 1) {
            vh.headerTitle.setFocusable(false);
            vh.headerTitle.setTextColor(res.getColor(ColorIds.non_selected_text_color_normal_state));
        } else {
            int focusedColor = ColorIds.non_selected_text_color_focused_state;
            int normalColor = shouldSelect ? ColorIds.tv_white : ColorIds.non_selected_text_color_normal_state;
            // Focus always uses the focused color. The selected header uses tv_white for its other
            // two states, and the rest use the normal non-selected color.
            vh.headerTitle.setFixedColors(focusedColor, normalColor, normalColor);
            vh.headerTitle.setSelected(shouldSelect);
            vh.headerTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a listener changed after binding
                    // still takes effect.
                    InfoLayoutMarker listener = headerListener;
                    if (listener != null) { 
                        String seasonName = seasonSummary.name;
                        DetailsSeriesEpisodeFragment fragment = (DetailsSeriesEpisodeFragment) listener;
                        // A null season name leaves the selection and the loaded episodes
                        // untouched.
                        if (seasonName != null) {
                            fragment.selectedSeasonName = seasonName;
                            ObjectAdapter episodesAdapter = fragment.seasonsRow.getAdapter();
                            // This assumes seasonsRow is non-null and backed by an
                            // ArrayObjectAdapter; other adapter types fail the cast.
                            androidx.leanback.widget.ArrayObjectAdapter arrayAdapter = (androidx.leanback.widget.ArrayObjectAdapter) episodesAdapter;
                            int itemCount = episodesAdapter.size();
                            // The whole range is notified so every header re-runs onBindViewHolder
                            // and picks up the new selectedSeasonName for its colors and
                            // underline.
                            arrayAdapter.notifyItemRangeChanged(0, itemCount);
                            // Loads episodes for the name just stored in the fragment, so the
                            // selection and the loaded season match.
                            fragment.seriesLoader.loadSeasonEpisodes(fragment.selectedSeasonName);
                        }
                    } 
                }
            });
            vh.headerTitle.setTextAppearance(vh.view.getContext(), CardLayoutIds.TextHeaderTitleStyle);
    
        }
    
        // This runs after both branches above, so it sets the final text color. Seasons with
        // playable episodes get tv_white, and others get the dimmed seasons color.
        if (seasonSummary.hasPlayableEpisodes) {
            vh.headerTitle.setTextColor(res.getColor(ColorIds.tv_white));
            vh.headerTitle.setUnFocusedTextColor(res.getColor(ColorIds.tv_white));
        } else {
            vh.headerTitle.setTextColor(res.getColor(ColorIds.non_selected_text_color_normal_state_seasons));
            vh.headerTitle.setUnFocusedTextColor(res.getColor(ColorIds.non_selected_text_color_normal_state_seasons));
        }
    
        // The underline bit is set or cleared with bit masks so other paint flags stay as they
        // are. Clearing matters because a recycled view may still carry the underline from another
        // season.
        if (shouldSelect) {
            vh.headerTitle.setPaintFlags(vh.headerTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            vh.headerTitle.setPaintFlags(vh.headerTitle.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder masterHolder) {
    }

    /**
     * An empty marker type; headerCallback is only ever used through a cast.
     */
    public interface HeaderListener {
    }

    /**
     * Looks up the title view once per created row view so binds do not search the view tree
     * again.
     */
    public static class HeaderViewHolder extends ViewHolder {
        public AnimatedTextView headerTitle;

        public HeaderViewHolder(final View rowView) {
            super(rowView);
            headerTitle =
                (AnimatedTextView) rowView.findViewById(ViewIds.txt_header_title);
        }
    }
}
