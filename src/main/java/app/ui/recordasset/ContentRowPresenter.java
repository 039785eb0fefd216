/*
 * Presents a recordable content item as a row that records the content when tapped. bindViewHolder
 * binds metadata through AccessibleMetadataPresenter and installs a click handler. While no other
 * click is pending, that handler checks the content is available and hands it to
 * ActivityRecordingHandler. The recording callback clears the shared pending flag, notifies the
 * optional listener and, on success, dismisses the current dialog. Attach and detach do nothing,
 * and saved state and span count come from PresenterDefaults.
 */
package app.ui.recordasset;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.quadro.tv.platform.R;

import app.content.model.ChainedProcessor;
import app.content.overlay.RecordOptionBinder;
import app.module.child.ModulePresenter;
import app.module.child.PresenterDefaults;
import app.offers.ContentOfferChecker;
import app.playback.options.DialogHelper;
import app.recording.list.AccessibleMetadataPresenter;
import app.recording.list.ActivityRecordingHandler;
import app.recordings.manage.BoolIntListener;
import app.recordings.manage.ContentViews;
import app.recordings.manage.Presenter;

/**
 * ContentRowPresenter for recording a savable content; clicking the row records the content.
 */
public class ContentRowPresenter implements ModulePresenter {

    /**
     * Static, so one pending click blocks taps on every row of every instance until it is cleared.
     * It is cleared only in the recording callback or when the content is unavailable, so if the
     * callback never arrives, every row keeps ignoring taps.
     */
    public static boolean isClickInProgress = false;
    public Presenter repository;
    /**
     * May be null; the recording callback checks it before notifying.
     */
    public BoolIntListener listener;

    /**
     * Constructor.
     *
     * @param repository presenter used to record the content
     * @param boolIntListener notified with the recording result
     */
    public ContentRowPresenter(Presenter repository, BoolIntListener boolIntListener) {
        this.repository = repository;
        this.listener = boolIntListener;
    }

    @Override
    public void bindViewHolder(Object object, RecyclerView.ViewHolder viewholder, final Activity activity, ChainedProcessor processor) {
        final ContentData contentData = (ContentData)object;
        final ContentViewHolder bindViewHolder = (ContentViewHolder)viewholder;
        new AccessibleMetadataPresenter().bind(bindViewHolder, contentData);

        bindViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the tap while an earlier recording is still pending, so a double tap
                // starts only one recording.
                if (ContentRowPresenter.isClickInProgress) {
                    return;
                }
                ContentRowPresenter.isClickInProgress = true;

                // Unavailable content does nothing except release the flag right away, so the next
                // tap is accepted.
                if (ContentOfferChecker.isAvailableForPurchase(contentData)) {
                    ActivityRecordingHandler recordHandler = new ActivityRecordingHandler(activity, repository);
                    recordHandler.recordContent(contentData, (success, position) -> {
                        // Released first, whatever the outcome, so a failed recording does not
                        // block later taps.
                        ContentRowPresenter.isClickInProgress = false;
                        if (listener != null) {
                            listener.onChanged(success, position);
                        }
                        // The open dialog is dismissed here only when recording succeeded.
                        if (success) {
                            DialogHelper.instance.dismissDialog();
                        }
                    });
                } else {
                    ContentRowPresenter.isClickInProgress = false;
                }
            }
        });
    }

    /**
     * Base implementation of detach, to be overriden by extending classes if needed.
     */
    @Override
    public void detachViewHolder(RecyclerView.ViewHolder viewholder) {
    }

    /**
     * Base implementation of attach, to be overriden by extending classes if needed.
     */
    @Override
    public void attachViewHolder(RecyclerView.ViewHolder viewholder) {
    }


    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // Rows use the layout inflated by RecordOptionBinder, so the IDs looked up in
        // ContentViewHolder must exist in it.
        View row = RecordOptionBinder.inflateRow(parent);
        return new ContentViewHolder(row);
    }

    /**
     * Delegates to the default saved-state check.
     */
    @Override
    public boolean hasSavedState() {
        return PresenterDefaults.defaultHasSavedState(this);
    }

    /** Delegates to the default span count. */
    @Override
    public int getSpanCount() {
        return PresenterDefaults.defaultSpanCount(this);
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder implements ContentViews {
        public TextView titleView;
        public TextView badgeView;
        public TextView qualityView;
        public TextView subtitleView;
        public ImageView logoView;
        public RelativeLayout contentLayout;

        /**
         * Finds each view by ID; an ID missing from the row leaves its field null.
         */
        public ContentViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.record_asset_option_title);
            subtitleView = view.findViewById(R.id.record_asset_option_subtitle);
            Button button = view.findViewById(R.id.record_asset_image);

            contentLayout = view.findViewById(R.id.content_layout);
            logoView = view.findViewById(R.id.asset_logo);
            badgeView = view.findViewById(R.id.rating_indicator);
            qualityView = view.findViewById(R.id.quality_indicator);
        }

        @Override
        public TextView getTitleView() {
            return this.titleView;
        }

        @Override
        public RelativeLayout getContainerLayout() {
            return this.contentLayout;
        }

        @Override
        public TextView getSubtitleView() {
            return this.subtitleView;
        }

        @Override
        public ImageView getThumbnailView() {
            return this.logoView;
        }

        /**
         * The duration slot is served by the quality indicator view.
         */
        @Override
        public TextView getDurationView() {
            return this.qualityView;
        }

        @Override
        public TextView getBadgeView() {
            return this.badgeView;
        }

    }
}
