/*
 * Packs a content item, presenter, host and result callback into a no-argument RxJava action. When
 * called, it asks PlaybackFlow to resolve the content without forcing.
 * PlaybackFlow.checkPlaybackAndLogin runs it once its login pre-check completes.
 */
package d.a.a.a.a.tvhome.playback;

import rx.functions.Action0;
import rx.functions.Action1;

import com.symerex.client.connect.core.datasources.ContentData;

import app.tv.mainmenu.UiFragmentInterface;
import app.animation.ContentSource;

public final class PlayAction implements Action0 {
    private final Action1 callback;
    private final ContentData contentData;
    private final ContentSource host;
    private final UiFragmentInterface presenter;

    public PlayAction(ContentData contentData, UiFragmentInterface uiFragmentInterface, ContentSource contentSource, Action1 action1) {
        this.contentData = contentData;
        this.presenter = uiFragmentInterface;
        this.host = contentSource;
        this.callback = action1;
    }

    @Override
    public final void call() {
        // The false flag reaches PlaybackContentResolver.verifyPlayable; a detached fragment makes
        // this a no-op.
        PlaybackFlow.resolveIfAttached(this.contentData, this.presenter, this.host, this.callback, false);
    }
}
