/*
 * Presents the episode part of a series details screen as one module in a RecyclerView page.
 * createViewHolder inflates the episode info layout into an EpisodeInfoViewHolder, which exposes
 * its views through the SeriesView accessors. bindViewHolder stores that holder and the hosting
 * activity in fields and then calls bindContent. bindContent lets SeriesViewBinder fill the views,
 * lets the recording factory set up the record button, and wires click handlers that report
 * numbered actions to the activity. attachViewHolder drops a holder's pending subscription and
 * pre-draw listener.
 */
package app.ui.detail.content;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import rx.Subscription;

import com.symerex.client.connect.core.datasources.ContentData;
import com.quadro.tv.platform.R;

import app.captions.ReceiverOwner;
import app.content2.MovieLoader;
import app.episodes.view.SeriesView;
import app.episodes.view.SeriesViewBinder;
import app.module.child.ItemBinder;
import app.module.child.ModulePresenter;
import app.module.child.PresenterDefaults;
import app.content.model.ChainedProcessor;
import app.recording.list.RecordingPresenterFactory;
import app.util.TextBuilders;

/**
 * Presenter for the episode specific component of the series content details.
 *
 */
public class EpisodeInfoPresenter implements ModulePresenter {

    /**
     * The view holder for the basic info module.
     */
    public static class EpisodeInfoViewHolder extends RecyclerView.ViewHolder
            implements SeriesView {
        public TextView title;
        public ImageView networkLogo;
        public ImageView posterImage;
        public ImageView       primaryImage;
        public TextView episodeTitle;
        public TextView description;
        public Button   recordButton;
        public Button   playButton;
        public ViewTreeObserver.OnPreDrawListener preDrawListener;
        public ProgressBar progressBar;
        public TextView metadata;
        public TextView seeMore;
        public View descriptionArea;
        public TextView placeholderView;
        public Subscription subscription;

        /**
         * All lookups happen once per inflated view. The placeholder text view is created in code
         * and is not added to the hierarchy here; it only gets full-width, content-height layout
         * params.
         */
        public EpisodeInfoViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();

            networkLogo = (ImageView)itemView.findViewById(R.id.img_network_logo);
            title = (TextView)itemView.findViewById(R.id.info_module_title);
            episodeTitle = (TextView)itemView.findViewById(R.id.episode_title);
            metadata = (TextView)itemView.findViewById(R.id.episode_metadata);
            descriptionArea = itemView.findViewById(R.id.info_module_description_area);
            description = (TextView)itemView.findViewById(R.id.info_module_description);
            seeMore = (TextView)itemView.findViewById(R.id.info_module_see_more);
            progressBar = (ProgressBar)itemView.findViewById(R.id.info_module_progressbar);
            recordButton = (Button)itemView.findViewById(R.id.btn_record);
            playButton = (Button)itemView.findViewById(R.id.btn_play);
            primaryImage = itemView.findViewById(R.id.primary_detail_image);
            posterImage = itemView.findViewById(R.id.info_module_poster_image);

            placeholderView = new TextView(context);
            placeholderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // the poster dimensions are read but not applied
            Resources res = itemView.getResources();
            int w = res.getInteger(R.integer.poster_image_width);
            int h = res.getInteger(R.integer.poster_image_height);
        }

        @Override
        public TextView getDescriptionView() {
            return description;
        }

        @Override
        public TextView getSeeMoreView() {
            return seeMore;
        }

        @Override
        public TextView getNameView() {
            return title;
        }

        @Override
        public ViewGroup getCardContainer() {
            // Callers get null for the card container, and likewise for the cast view below.
            return null;
        }

        @Override
        public TextView getDividerView() {
            // This layout has no divider, so callers always get null.
            return null;
        }

        @Override
        public TextView getCastView() {
            return null;
        }

        @Override
        public TextView getTitleView() {
            return episodeTitle;
        }

        @Override
        public ImageView getPosterView() {
            // The poster accessor returns the primary detail image, while the backdrop accessor
            // returns the view with the poster id.
            return primaryImage;
        }

        @Override
        public ImageView getBackdropView() {
            return posterImage;
        }

        @Override
        public View getCardRoot() {
            // The card root is the description area, the same view whose tree observer
            // attachViewHolder clears.
            return descriptionArea;
        }

        @Override
        public ImageView getLandscapeImageView() {
            // The landscape image slot is backed by the network logo view.
            return networkLogo;
        }

        @Override
        public TextView getMetaView() {
            return metadata;
        }

        @Override
        public ProgressBar getProgressBar() {
            return progressBar;
        }
    }

    /**
     * Binds the record button.
     */
    public RecordingPresenterFactory cardSource;

    /**
     * Binds the info views.
     */
    public SeriesViewBinder binder = new SeriesViewBinder();

    /**
     * The view holder to use when displaying details.
     */
    public EpisodeInfoViewHolder viewHolder;

    /**
     * The listener for episode actions.
     */
    public ItemBinder actionListener;

    /**
     * Construct a new instance of EpisodeInfoPresenter.
     *
     * @param seriesSource
     *      The factory used to bind the record button.
     */
    public EpisodeInfoPresenter(RecordingPresenterFactory seriesSource) {
        this.cardSource = seriesSource;
    }

    /**
     * Bind the given content to the current view holder.
     *
     * @param movie
     *      The actual content to be presented.
     */
    public void bindContent(MovieLoader movie) {
        // Needs viewHolder and actionListener set first, which bindViewHolder does right before
        // calling this. The listener must also be a BaseDetailActivity, because the last step
        // casts it to one to restore its views, and any other type throws ClassCastException. The
        // see-more and play handlers capture this content, so their clicks report the content
        // bound last to this holder.
        final ContentData content = movie.content;

        binder.bindSeries(viewHolder, movie);
        // The record button is bound after the info views, with the same content and a fixed
        // argument of 1.
        cardSource.bind(viewHolder.recordButton, content, 1);
        // action codes are handled by the hosting activity
        viewHolder.title.setOnClickListener(v -> actionListener.onAction(1, null));
        viewHolder.seeMore.setOnClickListener(v -> actionListener.onAction(4, content));
        // Visibility is set on every bind and is visible only when ReceiverOwner.canPlayInHome
        // accepts the content, so a recycled holder never keeps an earlier episode's button state.
        viewHolder.playButton.setVisibility(ReceiverOwner.canPlayInHome(content)? View.VISIBLE: View.GONE);
        viewHolder.playButton.setOnClickListener(v -> actionListener.onAction(5, content));

        ((app.ui.details2.BaseDetailActivity) actionListener).restoreViews();
    }

    @Override
    public void detachViewHolder(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public int getSpanCount() {
        // Span count and saved-state behaviour come from PresenterDefaults, not from this class.
        return PresenterDefaults.defaultSpanCount(this);
    }

    @Override
    public void bindViewHolder(Object content, RecyclerView.ViewHolder holder, Activity activity, ChainedProcessor processor) {
        MovieLoader content2 = (MovieLoader) content;
        // The holder and listener live in single fields, so with several bound holders only the
        // last one is addressed by bindContent. The activity must implement ItemBinder or the cast
        // throws.
        this.viewHolder = (EpisodeInfoViewHolder)holder;
        this.actionListener = (ItemBinder)activity;
        bindContent(content2);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new EpisodeInfoViewHolder(TextBuilders.inflateLayout(parent, R.layout.episode_info, parent, false));
    }

    @Override
    public boolean hasSavedState() {
        return PresenterDefaults.defaultHasSavedState(this);
    }

    @Override
    public void attachViewHolder(RecyclerView.ViewHolder viewHolder) {
        // It unsubscribes and forgets any subscription stored on the holder, then detaches its
        // pre-draw listener from the description area's tree observer. The listener field stays
        // set, so a later attach removes it again, which the observer treats as having no effect.
        EpisodeInfoViewHolder holder = (EpisodeInfoViewHolder) viewHolder;

        if (holder.subscription != null) {
            holder.subscription.unsubscribe();
            holder.subscription = null;
        }
        if (holder.preDrawListener != null) {
            holder.descriptionArea.getViewTreeObserver().removeOnPreDrawListener(holder.preDrawListener);
        }
    }
}
