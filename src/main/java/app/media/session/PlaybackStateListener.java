/*
 * Controller callback that reacts when the session's state code changes to PLAYING while
 * PlaybackAlerts reports live play. It then sends the mute custom action and registers the shared
 * CustomActions.sessionCallback on the same controller.
 */
package app.media.session;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.captions.PlaybackAlerts;

public final class PlaybackStateListener extends MediaControllerCompat.Callback {

	public PlaybackStateCompat lastPlaybackState;

	public final MediaControllerCompat controller;

	public PlaybackStateListener (final MediaControllerCompat controller) {
		this.controller = controller;
	}

	@Override
	public void onPlaybackStateChanged (final PlaybackStateCompat state) {
		// Updates that keep the same state code, such as position changes, are ignored and leave
		// lastPlaybackState as it was.
		if (lastPlaybackState == null || lastPlaybackState.getState() != state.getState()) {
			lastPlaybackState = state;

			// on entering the playing state, mute and register the shared session callback
			if (state.getState() == PlaybackStateCompat.STATE_PLAYING && PlaybackAlerts.isPlayingLive()) {
				CustomActions.setMuted(controller, true);
				controller.registerCallback(CustomActions.sessionCallback);
			}
		}
	}
}
