/*
 * Exposes a featured tile's views beyond its text fields, plus a position setter that the pager
 * adapter calls and a position getter that the presenters pass to selection tracking.
 */
package app.ui.featured;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.presenters.BadgeView;

import app.ui.featured.cell.TextCellView;

public interface FeaturedCellView extends TextCellView {
    BadgeView getBadgeView();

    ImageView getPosterView();

    ImageView getIconView();

    void setPosition(int index);

    View getContainer();

    TextView getSubtitleView();

    View getClickTarget();

    int getCellPosition();

    ImageView getLogoView();

    boolean isBadgeVisible();
}
