package app.media.session;

import app.player.live.PlayableBuilder;
import app.playback.session.PlaybackSessionModel;

/**
 * PlayableBuilder carrying the PlaybackSessionModel to play.
 */
public class SessionRequest extends PlayableBuilder<SessionRequest> {
    public final PlaybackSessionModel sessionModel;
    // Media ids and start flag of the session's options, set when the player is created.
    public String mediaId;
    public String alternateMediaId;
    public boolean startNow;

    public SessionRequest(PlaybackSessionModel state) {
        // Passes its own class, matching the builder's type parameter.
        super(SessionRequest.class);
        this.sessionModel = state;
    }
}
