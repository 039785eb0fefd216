/*
 * Presents a movie's information row in a RecyclerView detail screen. createViewHolder inflates
 * the movie_info layout into a MovieInfoViewHolder. bindViewHolder fills it from a
 * MovieDetailLoader item through MovieViewBinder, binds the record button through the
 * RecordingPresenterFactory passed to the constructor, and wires the see-more and play views to
 * action codes 4 and 5 on the hosting activity. Each bind stores the holder and activity in public
 * fields that later clicks read. Span count and saved-state behaviour come from PresenterDefaults.
 */
package app.ui.details.info;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.quadro.tv.platform.R;

import app.content.model.ChainedProcessor;
import app.content2.MovieDetailLoader;
import app.episodes.view.MovieView;
import app.episodes.view.MovieViewBinder;
import app.captions.ReceiverOwner;
import app.module.child.ItemBinder;
import app.module.child.ModulePresenter;
import app.module.child.PresenterDefaults;
import app.recording.list.RecordingPresenterFactory;

public class MovieInfoAdapter implements ModulePresenter {

    /**
     * Fills the holder's views from the movie through the MovieView getters below.
     */
    public MovieViewBinder actionHelper = new MovieViewBinder();
    /**
     * Replaced on every bind. The click lambdas read this field when a click happens, so a click
     * goes to the activity of the most recent bind.
     */
    public ItemBinder activityListener;
    /**
     * Binds the record button. It is the factory passed to the constructor.
     */
    public RecordingPresenterFactory imageLoader;
    public MovieInfoViewHolder currentHolder;

    public MovieInfoAdapter(RecordingPresenterFactory presenterFactory) {
        super();
        this.imageLoader = presenterFactory;
    }

    @Override
    public int getSpanCount() {
        return PresenterDefaults.defaultSpanCount(this);
    }

    @Override
    public boolean hasSavedState() {
        return PresenterDefaults.defaultHasSavedState(this);
    }
    
    @Override
    public void bindViewHolder(Object item, RecyclerView.ViewHolder viewHolder, Activity listener, ChainedProcessor chain) {
        // The item must be a MovieDetailLoader and the holder a MovieInfoViewHolder. Otherwise the
        // casts throw ClassCastException.
        final MovieDetailLoader movie = (MovieDetailLoader) item;
        final MovieInfoViewHolder vh = (MovieInfoViewHolder) viewHolder;
        final ContentData content = movie.content;
        currentHolder = vh;
        // The listener must be both an ItemBinder and a BaseDetailActivity, because the bind ends
        // by casting it to BaseDetailActivity and calling restoreViews.
        activityListener = (ItemBinder)listener;

        actionHelper.bindMovie(vh, movie);
        imageLoader.bind(vh.recordButton, content, 1);

        vh.seeMoreView.setOnClickListener(view -> activityListener.onAction(4, content));
        // The play button is shown only when ReceiverOwner.canPlayInHome allows this content. GONE
        // also removes its layout space.
        vh.playButton.setVisibility(ReceiverOwner.canPlayInHome(content)?View.VISIBLE:View.GONE);
        vh.playButton.setOnClickListener(view -> activityListener.onAction(5, content));

        ((app.ui.details2.BaseDetailActivity) listener).restoreViews();
    }

    @Override
    public void attachViewHolder(RecyclerView.ViewHolder viewHolder) {
        final MovieInfoViewHolder vh = (MovieInfoViewHolder) viewHolder;
        // When the view is reattached, drops any pre-draw listener still registered on the
        // description area so it does not run again.
        if(vh.preDrawListener != null)
            vh.descriptionArea.getViewTreeObserver().removeOnPreDrawListener(vh.preDrawListener);
        
    }

    @Override
    public void detachViewHolder(RecyclerView.ViewHolder viewHolder) {
        final MovieInfoViewHolder vh = (MovieInfoViewHolder) viewHolder;
    } 

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the item view itself. Passing the parent
        // lets the layout params in movie_info be resolved.
        MovieInfoViewHolder holder = new MovieInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_info, parent, false));
        return holder;
    }

    /**
     * Caches the views of the movie_info layout and maps them onto the roles of the MovieView
     * interface.
     */
    public static class MovieInfoViewHolder extends RecyclerView.ViewHolder implements MovieView {

        public ImageView primaryImage;
        public TextView titleView;
        public TextView seeMoreView;
        public TextView metadataView;
        public TextView placeholderView;
        public View descriptionArea;
        public ImageView networkLogo;
        public Button recordButton;
        public Button playButton;
        public TextView descriptionView;
        public TextView crewView;
        public ImageView posterImage;
        public ProgressBar progressBar;
        public ViewTreeObserver.OnPreDrawListener preDrawListener;

        public MovieInfoViewHolder(View itemView) {
            super(itemView);
            itemView.getContext();

            networkLogo = itemView.findViewById(R.id.img_network_logo);
            titleView = itemView.findViewById(R.id.movie_title);
            metadataView = itemView.findViewById(R.id.movie_metadata);
            descriptionArea = itemView.findViewById(R.id.movie_description_area);
            descriptionView = itemView.findViewById(R.id.info_module_description);

            crewView = itemView.findViewById(R.id.info_module_crew);
            recordButton = itemView.findViewById(R.id.btn_record);
            playButton = itemView.findViewById(R.id.btn_play);

            progressBar = itemView.findViewById(R.id.info_module_progressbar);
            seeMoreView = itemView.findViewById(R.id.info_module_see_more);

            primaryImage = itemView.findViewById(R.id.primary_detail_image);
            posterImage = itemView.findViewById(R.id.info_module_poster_image);

            // Built in code rather than found in the layout: full width, height wrapping its text.
            // The constructor does not add it to any view group.
            placeholderView = new TextView(itemView.getContext());
            placeholderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            itemView.getResources().getInteger(R.integer.poster_image_width);
            itemView.getResources().getInteger(R.integer.poster_image_height);

        }

        @Override
        public ImageView getPosterView() {
            // The poster role is served by the primary detail image, not by posterImage.
            return primaryImage;
        }

        @Override
        public View getCardRoot() {
            // The card root is the description area, not the whole item view.
            return descriptionArea;
        }

        @Override
        public ImageView getBackdropView() {
            // The backdrop role is served by posterImage.
            return posterImage;
        }

        @Override
        public ImageView getLandscapeImageView() {
            // The landscape image role is served by the network logo view.
            return networkLogo;
        }

        @Override
        public ViewGroup getBadgeContainer() {
            // This layout has no badge container, so callers of this getter must handle null.
            return null;
        }

        @Override
        public TextView getNameView() {
            return titleView;
        }

        @Override
        public TextView getMetaView() {
            return metadataView;
        }

        @Override
        public TextView getDescriptionView() {
            return descriptionView;
        }

        @Override
        public TextView getDividerView() {
            // This layout has no divider, so callers always get null.
            return null;
        }

        @Override
        public TextView getCastView() {
            return crewView;
        }
        @Override
        public ProgressBar getProgressBar(){
            return progressBar;
        }

        @Override
        public TextView getSeeMoreView() {
            return seeMoreView;
        }

    }
}
