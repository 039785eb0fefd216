/*
 * Presents the series part of a series details screen as one RecyclerView module. createViewHolder
 * inflates the series info layout into a SeriesInfoViewHolder, which exposes its views through the
 * UpcomingView accessors. bindViewHolder casts the data to a DalnoVikLoader and lets
 * UpcomingViewBinder fill the views. It then decides the play and record buttons and wires
 * see-more, with clicks reported as numbered actions to the hosting activity. attachViewHolder
 * removes a leftover pre-draw listener from the description area.
 */
package app.ui.detail.content;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.quadro.tv.platform.R;

import app.captions.ReceiverOwner;
import app.content.dictionary.Dictionary;
import app.content.model.ChainedProcessor;
import app.content2.DalnoVikLoader;
import app.di.AppComponent;
import app.episodes.view.UpcomingView;
import app.episodes.view.UpcomingViewBinder;
import app.module.child.ItemBinder;
import app.module.child.ModulePresenter;
import app.module.child.PresenterDefaults;
import app.recordings.manage.RecordingButtonBinder;
import app.util.TextBuilders;

/**
 * Presenter for the series specific component of the series content details.
 *
 */
public class SeriesInfoPresenter implements ModulePresenter {

    /**
     * The view holder for the basic info module.
     */
    public static class SeriesInfoViewHolder extends RecyclerView.ViewHolder
            implements UpcomingView {
        public TextView title;
        public ImageView networkLogo;
        public ImageView       primaryImage;
        public TextView description;
        public Button   recordButton;
        public Button   playButton;
        public Dictionary presenterSource;
        public ViewTreeObserver.OnPreDrawListener preDrawListener;
        public TextView crew;
        public View descriptionArea;
        public TextView       generalInfo;
        public ImageView       posterImage;
        public TextView seeMore;
        public TextView placeholderView;

        /**
         * Private, so holders come only from createViewHolder. The dictionary comes from the
         * app-wide component, which must be a RestClientComponent or the cast throws. The play
         * button label is set once here, not on each bind. The placeholder text view is built in
         * code with full-width, content-height params.
         */
        private SeriesInfoViewHolder(View itemView) {
            super(itemView);
            AppComponent.RestClientComponent component = (AppComponent.RestClientComponent)AppManager.component;
            this.presenterSource = component.getClientDictionary();

            networkLogo = (ImageView)itemView.findViewById(R.id.img_network_logo);
            title = (TextView)itemView.findViewById(R.id.info_module_title);
            generalInfo = (TextView)itemView.findViewById(R.id.series_info_module_general_info);
            descriptionArea = itemView.findViewById(R.id.info_module_description_area);
            description = (TextView)itemView.findViewById(R.id.info_module_description);
            crew = (TextView)itemView.findViewById(R.id.info_module_crew);
            primaryImage = (ImageView)itemView.findViewById(R.id.primary_detail_image);
            posterImage = (ImageView)itemView.findViewById(R.id.info_module_poster_image);
            seeMore = (TextView)itemView.findViewById(R.id.info_module_see_more);
            recordButton = (Button)itemView.findViewById(R.id.btn_record);
            playButton = (Button)itemView.findViewById(R.id.btn_play);

            String buttonStr = presenterSource.getString(R.string.play_most_recent_button_title);
            playButton.setText(buttonStr);

            placeholderView = new TextView(itemView.getContext());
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
        public TextView getDividerView() {
            // This layout has no divider, so callers always get null.
            return null;
        }

        @Override
        public TextView getCastView() {
            // The cast slot is backed by the crew text.
            return crew;
        }

        @Override
        public ImageView getPosterView() {
            // The poster accessor gives the primary detail image, and the backdrop accessor gives
            // the view with the poster id.
            return primaryImage;
        }

        @Override
        public ImageView getBackdropView() {
            return posterImage;
        }

        @Override
        public View getCardRoot() {
            return descriptionArea;
        }

        @Override
        public TextView getUpcomingView() {
            // The upcoming slot maps to the general info text.
            return this.generalInfo;
        }

        @Override
        public ImageView getLandscapeImageView() {
            return networkLogo;
        }
    }

    /**
     * Binds the record button.
     */
    public RecordingButtonBinder recordingSource;

    /**
     * Binds the info views.
     */
    public UpcomingViewBinder binder = new UpcomingViewBinder();

    /**
     * The listener for series actions.
     */
    public ItemBinder actionListener;

    /**
     * Construct a new instance of SeriesInfoPresenter.
     *
     * @param pluck
     *      The binder for the record button.
     */
    public SeriesInfoPresenter(RecordingButtonBinder pluck) {
        this.recordingSource = pluck;
    }

    @Override
    public void bindViewHolder(Object data, RecyclerView.ViewHolder holder, Activity activity,
            ChainedProcessor processor) {
        DalnoVikLoader show = (DalnoVikLoader)data;
        SeriesInfoViewHolder viewHolder = (SeriesInfoViewHolder)holder;

        // The listener is stored before any click handler runs, and each handler reads the field
        // at click time, so all of them report to the activity of the latest bind. The activity
        // must implement ItemBinder.
        actionListener = (ItemBinder)activity;
        final ContentData content = show.series;
        binder.bindUpcoming(viewHolder, show);

        // Every branch sets visibility, so a recycled holder never keeps an earlier show's play
        // button. The button is visible only when a latest episode exists and
        // ReceiverOwner.canPlay accepts it, and its click reports code 5 with that episode.
        if (show.latestEpisode != null) {
            if (ReceiverOwner.canPlay(show.latestEpisode)) {
                viewHolder.playButton.setVisibility(View.VISIBLE);
                viewHolder.playButton.setOnClickListener(v -> actionListener.onAction(5, show.latestEpisode));
            } else {
                viewHolder.playButton.setVisibility(View.GONE);
            }
        } else {
            viewHolder.playButton.setVisibility(View.GONE);
        }

        // The record button is bound only when channels are available or the series already has
        // recordings, looked up by series id. Otherwise this bind leaves the button as it was.
        if (show.channelsAvailable || RecordingUtils.instance.hasSeriesRecordings(content.seriesId)) {
            recordingSource.bind(viewHolder.recordButton, content, 1);
        }

        // See-more reports code 4 with the series content.
        viewHolder.seeMore.setOnClickListener(view5 -> actionListener.onAction(4, content));
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new SeriesInfoViewHolder(TextBuilders.inflateLayout(parent, R.layout.series_info, parent, false));
    }

    @Override
    public boolean hasSavedState() {
        return PresenterDefaults.defaultHasSavedState(this);
    }

    @Override
    public int getSpanCount() {
        return PresenterDefaults.defaultSpanCount(this);
    }

    @Override
    public void detachViewHolder(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void attachViewHolder(RecyclerView.ViewHolder viewHolder) {
        // Only the pre-draw listener is cleared here, as this holder keeps no subscription. The
        // field stays set, so removing it again on a later attach has no effect.
        SeriesInfoViewHolder holder = (SeriesInfoViewHolder) viewHolder;

        if (holder.preDrawListener != null) {
            holder.descriptionArea.getViewTreeObserver().removeOnPreDrawListener(holder.preDrawListener);
        }
    }
}
