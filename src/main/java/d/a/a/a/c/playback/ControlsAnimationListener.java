/*
 * Keeps the fragment's playback controls view in step with a show or hide animation, reading the
 * fragment's controlsVisible flag at both ends. When a show starts, the controls holder gets a
 * hardware layer and the view becomes visible so the animation is drawn. When a hide ends, the
 * layer is dropped and, on the fragment's handler, the view is set gone and the presenter
 * refreshes progress.
 */
package d.a.a.a.c.playback;

import android.view.animation.Animation;

import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;

import app.playback.controls.PlaybackControlPresenter;
import app.content.AppUtils;

public class ControlsAnimationListener implements Animation.AnimationListener {
    public final MobilePlaybackFragment fragment;

    public ControlsAnimationListener(MobilePlaybackFragment mobilePlaybackFragment) {
        this.fragment = mobilePlaybackFragment;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationStart(Animation animation) {
        if (this.fragment.controlsVisible) {
            AppUtils.enableHardwareLayer(this.fragment.controlsView.getPlaybackControlsHolder());
            this.fragment.controlsView.setVisibility(0);
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
        if (this.fragment.controlsVisible) {
            return;
        }
        AppUtils.disableHardwareLayer(this.fragment.controlsView.getPlaybackControlsHolder());
        this.fragment.handler.post(() -> {
            this.fragment.controlsView.setVisibility(8);
            PlaybackControlPresenter presenter = this.fragment.controlsPresenter;
            if (presenter != null) {
                presenter.updateProgress();
            }
        });
    }

    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationRepeat(Animation animation) {
    }
}
