package app.media.session;

import app.player.live.PlayableBuilder;
import app.playback.session.PlaybackSessionModel;

/**
 * PlayableBuilder carrying the PlaybackSessionModel to play.
 */
public class SessionRequest extends PlayableBuilder<SessionRequest> {
    public final PlaybackSessionModel state;

    public SessionRequest(PlaybackSessionModel state) {
        // Passes its own class, matching the builder's type parameter.
        super(SessionRequest.class);
        this.state = state;
    }
}
