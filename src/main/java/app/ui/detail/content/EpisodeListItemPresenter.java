/*
 * Binds one episode row in an episode list: a thumbnail loaded through ImageLoader, a text line
 * built from the translated season-and-episode token plus the title, a badge and a click handler.
 * The holder keeps only the looked-up views. The one piece of shared state is the public
 * actionListener, which callers set and which is read at click time.
 */
package app.ui.detail.content;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.presenters.BadgeView;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.quadro.tv.platform.R;

import app.content.ImageLoader;
import app.content.model.ChainedProcessor;
import app.content2.MovieLoader;
import app.module.child.ItemBinder;
import app.module.child.ModulePresenter;
import app.module.child.PresenterDefaults;
import app.track.model.StringUtils;
import app.ui.badge.BadgeBinder;
import app.util.TextBuilders;

/**
 * Presenter for a specific episode within a list of episodes.
 *
 */
public class EpisodeListItemPresenter implements ModulePresenter {

    /**
     * The view holder for an episode list item.
     */
    public static class EpisodeListItemViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView thumbnail;
        public TextView primaryMetadata;
        public BadgeView badge;

        public EpisodeListItemViewHolder(View view) {
            super(view);
            thumbnail = (SimpleDraweeView) view.findViewById(R.id.episode_thumb);
            primaryMetadata = (TextView) view.findViewById(R.id.episode_primary_metadata);
            badge = (BadgeView) view.findViewById(R.id.badge_view);
        }
    }

    /**
     * The listener to use in order to launch new content from single episodes.
     */
    public ItemBinder actionListener;

    @Override
    public int getSpanCount() {
        return PresenterDefaults.defaultSpanCount(this);
    }

    @Override
    public void bindViewHolder(Object content, RecyclerView.ViewHolder holder, Activity activity, ChainedProcessor processor) {
        MovieLoader data = (MovieLoader)content;
        EpisodeListItemViewHolder viewHolder = (EpisodeListItemViewHolder)holder;
        SimpleDraweeView thumbImg = viewHolder.thumbnail;

        // The thumbnail is loaded only when the loader has content; otherwise a recycled image
        // view keeps whatever it showed before.
        if (data.content != null) {
            ImageLoader imageLoader = new ImageLoader(thumbImg);
            imageLoader.setContent(data.content);
            imageLoader.setPreset(2);
            imageLoader.load();
        }

        // set text in episode list item
        String semEpInfo = TokenTranslationMaps.translateContent("season_and_episode", data.content);
        String episodeInfo = null;
        if (StringUtils.hasText(semEpInfo)) {
            // Only a translation with exactly one colon is used: the part before the colon is
            // dropped, and so are the first two characters after it. For a hypothetical value "A:
            // 7", the second part "  7" becomes "7" and the line reads "7. " plus the title. Any
            // other shape falls back to the bare title.
            String[] semEpInArray = semEpInfo.split(":");
            if (semEpInArray.length == 2) {
                episodeInfo = semEpInArray[1].substring(2);
            }
        }
        if (StringUtils.hasText(episodeInfo)) {
            viewHolder.primaryMetadata.setText(TextBuilders.newBuilderPair(episodeInfo, ". ").append(data.content.title)
                    .toString());
        } else {
            viewHolder.primaryMetadata.setText(data.content.title);
        }

        // The listener is read when the click happens, not at bind time. A listener set after
        // binding still receives code 2 with the content, and a null listener makes the click do
        // nothing.
        viewHolder.itemView.setOnClickListener(view -> {
            ItemBinder listener = actionListener;
            if (listener != null) {
                listener.onAction(2, data.content);
            }
        });
        // The badge is refreshed from the current content on each bind.
        BadgeBinder.applyBadgeLabel(data.content, viewHolder.badge);
    }

    @Override
    public void detachViewHolder(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void attachViewHolder(RecyclerView.ViewHolder holder) {
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new EpisodeListItemViewHolder(TextBuilders.inflateLayout(parent, R.layout.episode_list_item, parent, false));
    }

    @Override
    public boolean hasSavedState() {
        return PresenterDefaults.defaultHasSavedState(this);
    }
}
