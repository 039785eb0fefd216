package app.media.session;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

public class CustomActions {

	/**
	 * Shared across all instances; PlaybackStateListener registers it on each transition into live
	 * playback.
	 */
	public static MediaControllerCompat.Callback sessionCallback;
	public final PlaybackSession owner;

	public CustomActions (final PlaybackSession owner) {
		this.owner = owner;
	}

	/**
	 * enable or disable local mute
	 */
	public static void setMuted (final MediaControllerCompat controller, final boolean muteState) {
		final Bundle extras = new Bundle();
		extras.putBoolean("muteState", muteState);
		// The action name and extras key must match what the session's custom action handler
		// reads. Unlike setClosedCaptions, a null controller is not tolerated here.
		controller.getTransportControls().sendCustomAction("muteCustomAction", extras);
	}

	/**
	 * enable or disable automatic resuming
	 */
	public static void setAutoResume (final MediaControllerCompat controller, final boolean autoResumeState) {
		final Bundle extras = new Bundle();
		extras.putBoolean("autoResumeState", autoResumeState);
		controller.getTransportControls().sendCustomAction("autoResumeCustomAction", extras);
	}

	/**
	 * enable or disable closed captions
	 */
	public static void setClosedCaptions (final MediaControllerCompat controller, final boolean setCc) {
		// A null controller makes this a silent no-op.
		if (controller == null) return;

		final Bundle extras = new Bundle();
		extras.putBoolean("ccState", setCc);
		controller.getTransportControls().sendCustomAction("ccCustomAction", extras);
	}

	/**
	 * True when the session's current playback state offers pausing (see
	 * SessionStateManager: live only for catch-up, start-over or timeshift channels).
	 */
	public static boolean isPauseAllowed (final MediaControllerCompat controller) {
		final android.support.v4.media.session.PlaybackStateCompat state = controller.getPlaybackState();
		return state != null && (state.getActions() & android.support.v4.media.session.PlaybackStateCompat.ACTION_PAUSE) != 0;
	}
}
