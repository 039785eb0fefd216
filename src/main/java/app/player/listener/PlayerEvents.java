/*
 * Callbacks a player makes to its host. The first group receives a PlayerCallback, so the host can
 * also select audio tracks, while the playback-state group receives only a PlayerListener.
 */
package app.player.listener;

import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerBufferingCause;

import app.media.stats2.MediaStats2;
import app.player.PlayerListener;
import app.track.model.AudioTrackKey;

import java.util.ArrayList;

public interface PlayerEvents {


    /**
     * The only method here that returns a value, so the player gets a string back from the host
     * instead of just reporting.
     */
    String resolveUrl(PlayerCallback player);

    void onProgress(PlayerCallback player, long percent);

    void onStreamInfo(PlayerCallback player, MediaStats2 stats2);

    void onMessage(PlayerCallback player, String message);

    void onResponse(PlayerCallback player, String tag, byte[] data);

    /**
     * Gives the full list of audio tracks together with the selected one.
     */
    void onVariantsChanged(PlayerCallback player, ArrayList<AudioTrackKey> mediaTracks, AudioTrackKey selected);

    void onSourceLoaded(PlayerCallback player);


    // player controls event listeners

    void onPlayerReady(final PlayerListener player);

    void onPlayerStarted(final PlayerListener player);

    void onPlayerPaused(final PlayerListener player);

    void onPlayerStopped(final PlayerListener player);

    void onPlayerCompleted(final PlayerListener player);

    void onPlayerError(final PlayerListener player, MediaException exception);

    void onPlayerBuffering(final PlayerListener player, PlayerBufferingCause cause);

    void onPlayerPrepared(final PlayerListener player);
}
