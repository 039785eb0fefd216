package app.episodes.view;

import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Card for a series or episode page. It adds title, meta and progress views to CardView.
 */
public interface SeriesView extends CardView {

    /**
     * Returns the container that is hidden on non-mobile devices.
     * 
     * @return {@link ViewGroup}
     */
    ViewGroup getCardContainer();

    /**
     * Returns Episode Title {@link TextView}.
     * 
     * @return {@link TextView}
     */
    TextView getTitleView();

    /**
     * Returns Meta Info {@link TextView} for Series detail page.
     * 
     * @return {@link TextView}
     */
    TextView getMetaView();

    /**
     * Returns the {@link ProgressBar} that shows the playback progress.
     * 
     * @return {@link ProgressBar}
     */
    ProgressBar getProgressBar();

}
