package app.eas.alert;

import com.symerex.client.connect.core.datasources.ContentData;

import app.animation.ContentSource;
import app.tv.mainmenu.UiFragmentInterface;

/**
 * This class is responsible for maintaining app
 * playback state before EAS alert playback
 * started. Content can be used to resume
 * playback after alert.
 *
 */
public class PlaybackState {

    /**
     * UiFragmentInterface object.
     */
    public final UiFragmentInterface host;

    /**
     * Controller passed on to playback.
     */
    public final ContentSource presenter;

    /**
     * Playback content.
     */
    public ContentData content;

    /**
     * App loading state.
     */
    public boolean loading;

    /**
     * Constructor.
     */
    public PlaybackState(UiFragmentInterface host,
                         ContentSource presenter) {

        // loading starts false and content null, so a stop task run before any load does nothing.
        this.host = host;
        this.presenter = presenter;
    }
}
