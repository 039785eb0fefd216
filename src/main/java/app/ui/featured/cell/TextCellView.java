/*
 * Text views a tile exposes for title, year, rating, duration and description.
 */
package app.ui.featured.cell;

import android.widget.TextView;

public interface TextCellView {
    TextView getTitleView();

    TextView getYearView();

    TextView getRatingView();

    TextView getDurationView();

    TextView getDescriptionView();
}
