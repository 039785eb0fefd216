/*
 * Undoes ContentLoadTask. If a load is marked active, it clears the flag and replays the saved
 * content, or starts initial playback when nothing was saved.
 */
package app.eas.alert;

import app.channel.switching.PlaybackHelper;

public class ContentStopTask implements Runnable {

    public final PlaybackState state;

    public ContentStopTask(PlaybackState state) {
        this.state = state;
    }

    @Override
    public void run() {
        if (state.loading) {
            state.loading = false;

            if (state.content != null) {
                new PlaybackHelper(state.host, state.presenter).playContent(state.content);
                // Cleared so that a later stop cannot replay stale content.
                state.content = null;
            } else {
                new PlaybackHelper(state.host, state.presenter).startInitialPlayback(false);
            }
        }
    }
}
