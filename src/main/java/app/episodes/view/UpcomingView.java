package app.episodes.view;

import android.widget.TextView;

/**
 * Series card that also shows the upcoming airing and recording icon.
 */
public interface UpcomingView extends CardView {
    /**
     * Returns upcoming information view as {@link TextView}.
     * 
     * @return {@link TextView}
     */
    TextView getUpcomingView();
}
