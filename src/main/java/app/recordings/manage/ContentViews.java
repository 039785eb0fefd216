/*
 * Accessors for a content row's title, subtitle, thumbnail, duration and badge views and its
 * container.
 */
package app.recordings.manage;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public interface ContentViews {
    TextView getTitleView();

    RelativeLayout getContainerLayout();

    TextView getSubtitleView();

    ImageView getThumbnailView();

    TextView getDurationView();

    TextView getBadgeView();
}
