/*
 * Presents ContentData items as playback option rows in a module list. createViewHolder inflates a
 * row through PlaybackOptionBinder and caches its views in a holder that exposes them through
 * PlaybackOptionViews. Each bind creates a new MobilePlaybackOptionBinder for the activity, fills
 * the row using the item's on-air state and sets a click listener carrying that binder, content
 * and flag. Span count and saved state use the presenter defaults; attach and detach do nothing.
 */
package d.a.a.a.c.playback;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.quadro.tv.platform.R;

import app.content.model.ChainedProcessor;
import app.content.overlay.PlaybackOptionBinder;
import app.content.overlay.PlaybackOptionViews;
import app.module.child.ModulePresenter;
import app.module.child.PresenterDefaults;

public class PlaybackOptionsAdapter implements ModulePresenter<ContentData, PlaybackOptionsAdapter.PlaybackOptionViewHolder> {
    /**
     * Passed to every binder created here, and from there to playback start as the
     * close-details-on-end flag.
     */
    public boolean closeDetailsOnEnd;

    public static class PlaybackOptionViewHolder extends RecyclerView.ViewHolder implements PlaybackOptionViews {
        public View contentLayout;
        public ImageView assetLogo;
        public TextView badgeIndicator;
        public Button inHomeButton;
        public TextView playbackOptionStartTime;
        public ProgressBar progressBar;
        public TextView ratingIndicator;
        public TextView subtitleText;
        public TextView titleText;
        public TextView recordingText;

        /**
         * Looks up each row view by id once, so binding needs no further lookups.
         */
        public PlaybackOptionViewHolder(View view) {
            super(view);
            this.titleText = (TextView) view.findViewById(R.id.playback_option_title);
            this.subtitleText = (TextView) view.findViewById(R.id.playback_option_subtitle);
            this.recordingText = (TextView) view.findViewById(R.id.discontinuity_recording_text);
            this.playbackOptionStartTime = (TextView) view.findViewById(R.id.playback_option_start_time_text);
            this.progressBar = (ProgressBar) view.findViewById(R.id.playback_option_progressbar);
            this.inHomeButton = (Button) view.findViewById(R.id.playback_option_in_home);
            // The play button and separator are looked up but not stored; taps are handled on the
            // whole row instead.
            ImageButton imageButton = (ImageButton) view.findViewById(R.id.play_image_btn);
            view.findViewById(R.id.separator);
            this.assetLogo = (ImageView) view.findViewById(R.id.asset_logo);
            this.contentLayout = view.findViewById(R.id.content_layout);
            this.ratingIndicator = (TextView) view.findViewById(R.id.rating_indicator);
            this.badgeIndicator = (TextView) view.findViewById(R.id.quality_indicator);
        }

        /**
         * The action button slot is filled by the in-home button.
         */
        @Override
        public Button getActionButton() {
            return this.inHomeButton;
        }

        /**
         * The accessibility slot is the start time text.
         */
        @Override
        public TextView getAccessibilityView() {
            return this.playbackOptionStartTime;
        }

        /**
         * The badge slot shows the quality indicator.
         */
        @Override
        public TextView getBadgeView() {
            return this.badgeIndicator;
        }

        @Override
        public ImageView getImageView() {
            return this.assetLogo;
        }

        @Override
        public ProgressBar getProgressBar() {
            return this.progressBar;
        }

        @Override
        public TextView getRatingView() {
            return this.ratingIndicator;
        }

        @Override
        public View getRowView() {
            // The row view is content_layout, which receives the content description from
            // bindDetails; clicks are set on itemView instead.
            return this.contentLayout;
        }

        @Override
        public TextView getStatusView() {
            // The status slot is the recording text view.
            return this.recordingText;
        }

        @Override
        public TextView getSubtitleView() {
            return this.subtitleText;
        }

        @Override
        public TextView getTitleView() {
            return this.titleText;
        }
    }

    public PlaybackOptionsAdapter(boolean z) {
        this.closeDetailsOnEnd = z;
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
    public void attachViewHolder(PlaybackOptionViewHolder playbackOptionViewHolder) {
    }

    @Override
    public void bindViewHolder(ContentData contentData, PlaybackOptionViewHolder playbackOptionViewHolder, Activity activity, ChainedProcessor chainedProcessor) {
        // The on-air state is read once and shared by row binding and the click listener, so both
        // act on the same value.
        boolean isOnAir = contentData.isOnAir();
        // A fresh binder for each bind, so it holds this bind's activity.
        MobilePlaybackOptionBinder playbackOptionBinder = new MobilePlaybackOptionBinder(activity, this.closeDetailsOnEnd);
        playbackOptionBinder.bindRow(playbackOptionViewHolder, isOnAir, contentData);
        playbackOptionViewHolder.itemView.setOnClickListener(new PlaybackOptionClickListener(playbackOptionBinder, contentData, isOnAir));
    }

    @Override
    public void detachViewHolder(PlaybackOptionViewHolder playbackOptionViewHolder) {
    }

    @Override
    public PlaybackOptionViewHolder createViewHolder(ViewGroup viewGroup) {
        return new PlaybackOptionViewHolder(PlaybackOptionBinder.inflateRow(viewGroup));
    }
}
