/*
 * Mutable session state: an active flag, player config, a default-valued playback policy and the
 * current audio track.
 */
package app.player;

import app.player.policy.ImageSource;
import app.track.model.AudioTrackKey;

public class PlayerSession {
    public boolean active = false;
    public PlayerConfig session = null;
    public ImageSource policy = new ImageSource();
    public AudioTrackKey current = null;
}
