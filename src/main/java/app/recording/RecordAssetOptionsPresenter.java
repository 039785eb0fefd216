/*
 * Presents each record option as a single clickable row. Binding resolves the row's ContentData
 * and fills the text and image views through AccessibleMetadataPresenter. It sizes the row and
 * wires a click that asks the shared RecordingPresenterAdapter to record that content; a
 * successful result pops the navigator. Selection changes recolor and resize the text, show the
 * action button, and move focus and accessibility focus to the row.
 */
package app.recording;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;

import app.recordings.manage.BoolIntListener;
import app.recordings.manage.ContentViews;
import app.content.overlay.RecordOptionBinder;
import app.animation.ColorIds;
import app.animation.DimenIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.tv.mainmenu.UiFragmentInterface;
import app.recording.list.AccessibleMetadataPresenter;
import app.tv.presenters.ContentPresenterRow;
import app.tv.presenters.ContentRow;

import androidx.leanback.widget.RowPresenter;

public class RecordAssetOptionsPresenter extends RowPresenter {

    /**
     * Cast to UiFlowNavigator when a recording succeeds, so it must be one for the pop to work.
     */
    public UiFragmentInterface navigator;
    /**
     * May be null; clicks are then ignored.
     */
    public RecordingPresenterAdapter presenter;

    public RecordAssetOptionsPresenter(UiFragmentInterface navigator, RecordingPresenterAdapter presenter) {
        this.navigator = navigator;
        this.presenter = presenter;
    }

    @Override
    public void onBindRowViewHolder(final RowPresenter.ViewHolder viewHolder, final Object item) {
        super.onBindRowViewHolder(viewHolder, item);
        RecordAssetOptionsViewHolder vh = (RecordAssetOptionsViewHolder) viewHolder;
        // Any item that is not a ContentPresenterRow is cast to ContentRow; other row types throw
        // ClassCastException.
        final ContentData content = item instanceof ContentPresenterRow ?
                ((ContentPresenterRow) item).content : ((ContentRow) item).content;

        // Only the boolean is checked: true pops the navigator, and the int argument is not used.
        final BoolIntListener listener = new BoolIntListener() {
            @Override
            public void onChanged(boolean result2, int result3) {
                if (result2) {
                    ((UiFlowNavigator) navigator).doPop(true);
                }
            }
        };

        // The listener goes on the whole row view, not on the action button, so clicking anywhere
        // on the row starts the recording.
        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.recordContent(content, listener);
                }
            }
        });

        new AccessibleMetadataPresenter().bind(vh, content);
        int rowHeight;
        // The taller subtitle height is used only when the content has a program and isOnAir
        // returns true; every other case uses the standard height.
        if (content.program != null && content.isOnAir()) {
            rowHeight = (int) vh.view.getResources().getDimension(DimenIds.record_asset_options_row_height_subtitle);
        } else {
            rowHeight = (int) vh.view.getResources().getDimension(DimenIds.record_asset_options_row_height);
        }
        // Width always matches the parent; only the height depends on the branch above.
        vh.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, rowHeight));
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        View view = RecordOptionBinder.inflateRow(parent);
        View vg = view;
        // Left and right padding use the same dimension, and top and bottom padding are zero.
        vg.setPadding((int) vg.getResources().getDimension(DimenIds
                        .record_asset_options_row_left_right_padding), 0,
                (int) vg.getResources().getDimension(DimenIds.record_asset_options_row_left_right_padding), 0);
        return new RecordAssetOptionsViewHolder(view);
    }

    @Override
    public void onRowViewSelected(RowPresenter.ViewHolder viewHolder, boolean value) {
        // value is true when the row becomes selected and false when it loses selection; each line
        // below picks between the two states.
        super.onRowViewSelected(viewHolder, value);
        RecordAssetOptionsViewHolder vh = (RecordAssetOptionsViewHolder) viewHolder;
        Context context = vh.view.getContext();
        Resources resources = context.getResources();
        vh.title.setTextColor(value ? androidx.core.content.ContextCompat.getColor(context, ColorIds.non_selected_text_color_focused_state) :
                Color.GRAY);
        vh.title.setTextSize(resources.getDimension(value ? DimenIds.playback_options_row_zoom_title_text_size :
                DimenIds.playback_options_row_title_text_size));
        vh.subtitle.setTextSize(resources.getDimension(value ? DimenIds.playback_options_row_zoom_sub_title_text_size :
                DimenIds.playback_options_row_sub_title_text_size));

        // The action button keeps its layout space while hidden, because INVISIBLE is used instead
        // of GONE.
        vh.actionButton.setVisibility(!value ? View.INVISIBLE : View.VISIBLE);
        if (value) {
            // Focus and the focused accessibility event are sent only on selection, so deselection
            // leaves focus wherever it moves next.
            vh.view.requestFocus();
            vh.view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Implements ContentViews so AccessibleMetadataPresenter can fill the row.
     */
    public static class RecordAssetOptionsViewHolder extends RowPresenter.ViewHolder
            implements ContentViews {
        public TextView title;
        public TextView subtitle;
        public Button actionButton;
        public RelativeLayout contentLayout;
        public ImageView logo;
        public TextView ratingIndicator;
        public TextView qualityIndicator;

        /**
         * Views are looked up once per row. Any id missing from the inflated layout leaves its
         * field null.
         */
        public RecordAssetOptionsViewHolder(View view) {
            super(view);
            title = view.findViewById(ViewIds.record_asset_option_title);
            subtitle = view.findViewById(ViewIds.record_asset_option_subtitle);
            actionButton = view.findViewById(ViewIds.record_asset_image);
            contentLayout = view.findViewById(ViewIds.content_layout);
            logo = view.findViewById(ViewIds.asset_logo);
            ratingIndicator = view.findViewById(ViewIds.rating_indicator);
            qualityIndicator = view.findViewById(ViewIds.quality_indicator);
        }

        @Override
        public TextView getTitleView() {
            return title;
        }

        @Override
        public RelativeLayout getContainerLayout() {
            return contentLayout;
        }

        @Override
        public TextView getSubtitleView() {
            return subtitle;
        }

        @Override
        public ImageView getThumbnailView() {
            return logo;
        }

        @Override
        public TextView getDurationView() {
            // The duration slot is backed by the quality indicator view.
            return qualityIndicator;
        }

        @Override
        public TextView getBadgeView() {
            // The badge slot is backed by the rating indicator view.
            return ratingIndicator;
        }
    }
}
