/*
 * A PlayerListener that can also switch the selected audio track.
 */
package app.player.listener;

import app.player.PlayerListener;
import app.track.model.AudioTrackKey;

public interface PlayerCallback extends PlayerListener {
    void selectAudioTrack(AudioTrackKey track);
}
