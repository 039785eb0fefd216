/*
 * Stops the fragment's playback: the session is paused first, then playback is stopped, in the
 * same order closePlayer uses.
 */
package d.a.a.a.c.playback;

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;

public final class PlaybackResumeRunnable implements Runnable {
    private final MobilePlaybackFragment fragment;

    public PlaybackResumeRunnable(MobilePlaybackFragment mobilePlaybackFragment) {
        this.fragment = mobilePlaybackFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        MobilePlaybackFragment mobilePlaybackFragment = this.fragment;
        mobilePlaybackFragment.pauseSession();
        mobilePlaybackFragment.stopPlayback();
    }
}
