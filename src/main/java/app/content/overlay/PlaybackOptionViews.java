/*
 * Accessors for the ten views of one playback-option row, which PlaybackOptionBinder fills in
 * bindRow and bindProgress and subclasses may use in bindDetails.
 */
package app.content.overlay;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public interface PlaybackOptionViews {
    ProgressBar getProgressBar();

    Button getActionButton();

    TextView getTitleView();

    View getRowView();

    TextView getSubtitleView();

    ImageView getImageView();

    TextView getBadgeView();

    TextView getRatingView();

    TextView getStatusView();

    TextView getAccessibilityView();
}
