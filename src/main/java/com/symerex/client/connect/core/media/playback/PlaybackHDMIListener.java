package com.symerex.client.connect.core.media.playback;

import android.content.Context;

import com.symerex.client.connect.core.util.HDMIListener;

/**
 * The Playback HDMI Listener class will handle HDMI events.
 *
 */
public class PlaybackHDMIListener extends HDMIListener {
	
	public Context context2;
	
	public PlaybackHDMIListener(Context context) {
		// The no-argument parent constructor gets no context, so the one passed in is kept in
		// context2.
		super();
		context2 = context;
	}
}
