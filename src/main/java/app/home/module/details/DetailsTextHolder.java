package app.home.module.details;

import android.widget.TextView;

/**
 * The text views a details header binds its template lines to (ContentUtils.bindDetailLines).
 */
public interface DetailsTextHolder {
    TextView getHeaderView();

    TextView getTitleView();

    TextView getSubtitleView();

    TextView getDescriptionView();

    TextView getFooterView();
}
