package app.playback.resolution;

import app.media.engagement.EngagementTracker;

/**
 * Supplies the player's media time to the {@link EngagementTracker}.
 */
public class PlaybackTimeSource implements EngagementTracker.PlaybackSource {
    public final PlayerBase player;

    public PlaybackTimeSource(final PlayerBase pPlayer) {
        this.player = pPlayer;
    }

    @Override
    public long getTime() {
        return player.getMediaTime2();
    }
}
