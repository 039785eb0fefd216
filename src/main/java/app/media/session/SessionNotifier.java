/*
 * Gathers the static handlers that PositionUpdater hands its callback events to, one per event
 * kind. Every body is empty, so each forwarded event ends here with no effect. Each handler takes
 * the forwarding callback first, then the event data.
 */
package app.media.session;

import d.a.a.a.b.epg.ChannelItem;
import app.media.stats.MediaStats2;
import app.track.model.AudioTrackKey;
import com.symerex.client.connect.core.media.constants.MediaSessionType;

import java.util.List;

/**
 * Default no-op handlers for PlaybackCallback events.
 */
public final class SessionNotifier {

    /**
     * info is a raw List, so a list of any element type can be passed; both it and key are
     * ignored.
     */
    public static void notifyPlaylist(final PlaybackSession.PlaybackCallback callback,
                                      final List info,
                                      final AudioTrackKey key) {
    }

    public static void notifyCompleted(final PlaybackSession.PlaybackCallback callback) {
    }

    /**
     * Takes both MediaStats2 types, which come from two different packages, and ignores them.
     */
    public static void notifyError(final PlaybackSession.PlaybackCallback callback,
                                   final app.media.stats2.MediaStats2 stats,
                                   final MediaStats2 oldStats) {
    }

    public static void notifyArtwork(final PlaybackSession.PlaybackCallback callback,
                                     final byte[] data) {
    }

    public static void notifyMediaChanged(final PlaybackSession.PlaybackCallback callback,
                                          final ChannelItem channelItem,
                                          final MediaSessionType type,
                                          final boolean autoPlay) {
    }

    public static void notifyPlaybackChanged(PlaybackSession.PlaybackCallback callback, MediaStats2 stats) {
    }

    public static void notifyReady(PlaybackSession.PlaybackCallback callback) {
    }

    public static void notifyBuffering(PlaybackSession.PlaybackCallback callback) {
    }

    public static void notifyPlaying(PlaybackSession.PlaybackCallback callback) {
    }

    public static void notifyStopped(PlaybackSession.PlaybackCallback callback) {
    }

    public static void notifyPaused(PlaybackSession.PlaybackCallback callback) {
    }

    public static void notifySeek(PlaybackSession.PlaybackCallback callback, final long position) {
    }
}
