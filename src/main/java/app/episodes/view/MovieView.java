package app.episodes.view;

import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

public interface MovieView extends CardView {

    /**
     * Returns the {@link ProgressBar} that shows the playback progress.
     *
     * @return {@link ProgressBar}
     */
    ProgressBar getProgressBar();

    /**
     * Returns Meta Info {@link TextView} for details page.
     *
     * @return {@link TextView}
     */
    TextView getMetaView();

    /**
     * Returns the container that is hidden on non-mobile devices.
     *
     * @return {@link ViewGroup}
     */
    ViewGroup getBadgeContainer();
}
