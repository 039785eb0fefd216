/*
 * Switches playback to a given channel after saving the current session content so that
 * ContentStopTask can restore it. The shared PlaybackState carries the saved content and a loading
 * flag that pairs these two tasks.
 */
package app.eas.alert;

import com.symerex.client.connect.core.datasources.ContentData;

import d.a.a.a.b.epg.ChannelItem;
import app.captions.MediaSessionManager;
import app.playback.session.PlaybackSessionModel;
import app.animation.UiFlowNavigator;
import app.channel.switching.PlaybackHelper;
import app.content.util.ContentUtils;

public class ContentLoadTask implements Runnable {

    public final PlaybackState state;

    public final ChannelItem source;

    public ContentLoadTask(PlaybackState state, ChannelItem source) {
        this.state = state;
        this.source = source;
    }

    @Override
    public void run() {
        // While loading is already true, a second run does nothing, so the content saved by the
        // first run is not overwritten.
        if (!state.loading) {
            state.loading = true;

            final PlaybackSessionModel model = MediaSessionManager.getInstance().getPlaybackSession();

            if (model != null) {
                state.content = model.getPlaybackContent();
            }

            ((UiFlowNavigator) state.host).popToFirstFragment(true);
            final ContentData data = ContentUtils.channelToContentData(source);

            new PlaybackHelper(state.host, state.presenter).playContent(data);
        }
    }
}
