package d.a.a.a.a.tvhome.playback;

import c0.e0.a;
import c0.e0.b;

import com.symerex.client.connect.core.datasources.ContentData;

import app.tv.mainmenu.UiFragmentInterface;
import app.animation.ContentSource;

/**
 * Runs resolution with isForced false, and does nothing if the presenter's fragment is missing or
 * detached. Used by checkPlaybackAndLogin after its login check succeeds.
 */
public final class PlayAction implements a {
    private final b callback;
    private final ContentData contentData;
    private final ContentSource host;
    private final UiFragmentInterface presenter;

    public PlayAction(ContentData contentData, UiFragmentInterface uiFragmentInterface, ContentSource contentSource, b action1) {
        this.contentData = contentData;
        this.presenter = uiFragmentInterface;
        this.host = contentSource;
        this.callback = action1;
    }

    @Override
    public final void call() {
        PlaybackFlow.resolveIfAttached(this.contentData, this.presenter, this.host, this.callback, false);
    }
}
