/*
 * Turns full-screen mode off on the given fragment's window through AppUtils.setFullscreen with
 * false.
 */
package d.a.a.a.c.playback;

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;

import app.content.AppUtils;

public final class PlaybackFragmentRunnable implements Runnable {
    private final MobilePlaybackFragment fragment;

    public PlaybackFragmentRunnable(MobilePlaybackFragment mobilePlaybackFragment) {
        this.fragment = mobilePlaybackFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        AppUtils.setFullscreen(this.fragment.window, false);
    }
}
