/*
 * Turns player events into session state. Pause, resume, buffering, stop and error events drive
 * the owner's state machine and the PlaybackStateCompat it publishes, and resume and stop also
 * change the owner's player and session fields. Events, position, prepare, stop, errors, tracks
 * and data bytes go to the listener when it is set. The buffering flag and buffering start time
 * pass from onBuffering to onResumed, and only onStopped clears the flag.
 */
package app.media.session;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.analytics.RemoteLogHub;
import d.a.a.a.b.epg.ChannelItem;
import app.media.stats.MediaStats2;
import app.playback.resolution.NoOpPlaybackListener;
import app.playback.resolution.PlayerBase;
import app.track.model.AudioTrackKey;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.mediaengine.PlayerState;
import com.symerex.visualseek.MobiVisualSeekProvider;

import java.util.List;

// forwards player status callbacks to the owning playback session's state machine
// and to the registered playback callback
public class PlayerCallback extends NoOpPlaybackListener {

	private static final String TAG = "PlayerStatusCallback";

	/**
	 * May be null; every method that uses it checks first, so with no listener those events are
	 * dropped.
	 */
	public PlaybackSession.PlaybackCallback listener;
	public final PlaybackSession owner;
	public final Context context;
	/**
	 * SystemClock.elapsedRealtime at the last reported buffering start; this clock is monotonic,
	 * so wall-clock changes do not skew the measured span.
	 */
	public long lastBufferingStartMillis;
	public boolean buffering = false;

	public PlayerCallback (
			final Context context,
			final PlaybackSession owner,
			final PlaybackSession.PlaybackCallback callback) {

		this.context = context;
		this.owner = owner;
		this.listener = callback;
	}

	@Override
	public void onEvent (final MediaStats2 mediaStats) {
		if (listener != null) listener.onPlayerEvent(mediaStats);
	}

	@Override
	public void onPrepared() {
		RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "onEndOfMedia()", new Object[0]);
		if (listener != null) listener.onPrepared();
	}

	@Override
	public void onPaused() {
		RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "onPaused", new Object[0]);
		// only report pause from playing state;
		if (owner.stateMachine.getState() == State.PLAYING) {
			// Only the published playback state changes here; the state machine's own state stays
			// PLAYING.
			owner.stateMachine.publishPlaybackState(PlaybackStateCompat.STATE_PAUSED, null, 0L, null);
		}
	}

	@Override
	public void onResumed() {
		RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "onPlaying state == {}",
				new Object[] {owner.stateMachine.getState()});

			// It will only trigger to resume the playback
			if (owner.playerState == PlayerState.PAUSED && !AppManager.isTv()) {
				// On non-TV devices a resume while the owner thinks the player is paused posts
				// resumePlayback to the player's main handler, so it runs on that handler's
				// thread. Setting PLAY stops a second resume from posting again.
				final PlayerBase player = owner.player;
				player.mainHandler.post(() -> player.resumePlayback());
				owner.playerState = PlayerState.PLAY;
			}

			// this is the initial play request on the player;
			if (owner.stateMachine.getState() == State.STARTING_PLAYBACK) {

				// buffering preceded the start of playback: record the initial position
				if (buffering) {
					// Example for live: if channel A is playing and the cached channel is B or
					// null, A and this position become the cache. Starting A again later keeps the
					// earlier offset.
					owner.startPosition = owner.player.getMediaTime2();
					if (owner.sessionModel.mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
						final ChannelItem channelItem = owner.sessionModel.getCurrentContent().channelInfo;
						// cache the offset only when the channel changed
						if (owner.channelTracker.channel == null
								|| !owner.channelTracker.channel.equals(channelItem)) {
							owner.channelTracker.channel = channelItem;
							owner.channelTracker.cachedOffset = owner.startPosition;
						}
					}
					RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE,
							"initial playback position {}", new Object[] {owner.startPosition});
				}
				if (listener != null) listener.onPlaybackComplete();
			}
			
			// resume from pause
			else if (owner.stateMachine.getState() == State.PLAYING) {
				if (buffering) {
					// Whole seconds by integer division, for example 2500 ms gives 2.
					final long bufferDuration =
							(SystemClock.elapsedRealtime() - lastBufferingStartMillis) / 1000;
				}

				// confirm playback resume state;
				final MediaSessionCompat.Token sessionToken = owner.getSessionToken();
				// A new controller on the session token reads the state currently published.
				// PLAYING is published only over PAUSED or BUFFERING, so resumes while already
				// playing publish nothing new.
				final MediaControllerCompat mediaController = new MediaControllerCompat(context, sessionToken);

				final PlaybackStateCompat playbackState = mediaController.getPlaybackState();
				if(playbackState.getState() == PlaybackStateCompat.STATE_PAUSED
						|| playbackState.getState() == PlaybackStateCompat.STATE_BUFFERING) {

					RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE,
							"onPlaying: player is resuming from pause/buffering state", new Object[0]);
					owner.stateMachine.publishPlaybackState(PlaybackStateCompat.STATE_PLAYING, null, 0L, null);
				}
			}

			// Runs after either branch, so once the first play request is done, later resumes take
			// the PLAYING branch.
			owner.stateMachine.setState(State.PLAYING);
	}

	@Override
	public void onCompleted() {
		RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "onBuffering end", new Object[0]);
	}

	@Override
	public void onBuffering() {
			// While the published state is PAUSED, buffering is not reported: the paused state
			// stays, and the flag and the timer are left unchanged.
			final MediaSessionCompat.Token sessionToken = owner.getSessionToken();
			final MediaControllerCompat mediaController = new MediaControllerCompat(context, sessionToken);
			final PlaybackStateCompat playbackState = mediaController.getPlaybackState();
			if(playbackState.getState() != PlaybackStateCompat.STATE_PAUSED){
				RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "onBuffering Start", new Object[0]);
				lastBufferingStartMillis = SystemClock.elapsedRealtime();
				owner.stateMachine.publishPlaybackState(PlaybackStateCompat.STATE_BUFFERING, null, 0L, null);
				buffering = true;
			}
	}

	@Override
	public void onPlaybackPositionUpdate (final long positionMs) {
		if (listener != null) listener.onPlaybackPositionUpdate(positionMs);
	}

	@Override
	public void onStopped() {
		RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE,
				"onStopped() {}, set mPlayer null if state is not RESTARTING_PLAYBACK",
				new Object[] {owner.stateMachine.getState()});
		// Cleared on every stop, even during a restart, so the next start records its position
		// only if buffering is reported again.
		buffering = false;

		// keep the player and the session model while playback restarts
		if (owner.stateMachine.getState() != State.RESTARTING_PLAYBACK) {
			owner.player = null;
			owner.sessionModel = null;
			// Besides moving to STOPPED, this clears the seek session kept under this session
			// token.
			owner.stateMachine.setState(State.STOPPED);
			MobiVisualSeekProvider.getInstance().clearSession(owner.getSessionToken());
		}
		if (listener != null) listener.onStopped();
	}

	@Override
	public void onErrorEvent (final app.media.stats2.MediaStats2 upgradedStats, final MediaStats2 mediaStats) {
		if (listener != null) listener.onError2(upgradedStats, mediaStats);
	}

	@Override
	public void onMetadata (final String errorCode, final long blurbCode, final String errorDescription) {
		// The code is logged in hex, for example 255 as "0xff", before the error goes to the state
		// machine with its description.
		RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "onError ({}, 0x{})",
				new Object[] {errorCode, Long.toHexString(blurbCode)});
		owner.stateMachine.reportError(errorCode, blurbCode, true, errorDescription);
	}

	@Override
	public void onSubtitles (final List <AudioTrackKey> audioTracks, final AudioTrackKey current) {
		if (listener != null) listener.onTrackList(audioTracks, current);
	}

	@Override
	public void onDrmData (final byte[] b) {
		if (listener != null) listener.onDataReceived(b);
	}
}
