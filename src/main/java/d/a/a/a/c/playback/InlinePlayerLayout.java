/*
 * Moves the playback fragment's video view between an inline slot and full screen, and lays out
 * the fragment's controls to match. The constructor reads the status and navigation bar heights
 * once, and restorePlayerView reuses them as padding. The session listener and animateToInline
 * both call updateControlsLayout, which sizes the controls holder from the screen height.
 * closePlayer records a user end reason in the shared media stats and stops the session. Fields
 * such as videoView, fragmentContainer, playbackFragment and detailsRecyclerView are not set in
 * this class, so the methods that use them need them assigned beforehand.
 */
package d.a.a.a.c.playback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.mobile.playback.MobilePlaybackControlsView;
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment;
import com.quadro.tv.platform.R;

import app.analytics.RemoteLogHub;
import app.recordings.manage.Presenter;
import app.playback.options.TabsHelper;
import app.media.session.PlaybackSession;
import app.media.session.SessionNotifier;
import app.media.stats.MediaStats2;
import app.track.model.AudioTrackKey;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import d.a.a.a.b.epg.ChannelItem;

import java.util.List;

public class InlinePlayerLayout implements MobilePlaybackFragment.PlaybackViewController {
    public Activity activity;
    public View mainLayout;
    /**
     * Bottom padding in pixels, applied by restorePlayerView; 0 when the platform dimension is
     * absent.
     */
    public int navigationBarHeight;
    public MobilePlaybackFragment playbackFragment;
    public ProgressCallback progressListener;
    /**
     * Holds fragmentContainer while in full screen; restorePlayerView empties it and sets it gone.
     */
    public FrameLayout fullScreenContainer;
    /**
     * Where fragmentContainer is put back when leaving full screen.
     */
    public ViewGroup fragmentContainerParent;
    public FrameLayout fragmentContainer;
    /**
     * Top padding in pixels, read once in the constructor from the platform status bar dimension.
     */
    public int statusBarHeight;
    public Presenter playbackState;
    /**
     * Optional: when null, slideInPlayer skips the fade and closePlayer skips clearing scroll
     * listeners.
     */
    public RecyclerView detailsRecyclerView;
    public ViewGroup videoView;

    /**
     * Handed to the fragment as its session listener. Once the media is prepared the fragment has
     * built its controls, so they are laid out for the mode the fragment is in; the other events
     * go to SessionNotifier.
     */
    public PlaybackSession.PlaybackCallback sessionListener = new PlaybackSession.PlaybackCallback() {
        @Override
        public void onPrepared() {
            MobilePlaybackFragment fragment = InlinePlayerLayout.this.playbackFragment;
            // Skipped while the fragment is IDLE; INLINE gets the inline layout and any other mode
            // gets the full-screen one.
            if (fragment != null && fragment.playbackMode != MobilePlaybackFragment.PlaybackMode.IDLE) {
                updateControlsLayout(fragment.playbackMode == MobilePlaybackFragment.PlaybackMode.INLINE);
            }
            SessionNotifier.notifyReady(this);
        }

        @Override
        public void onChannelPlayback(ChannelItem channel, MediaSessionType sessionType, boolean flag) {
            SessionNotifier.notifyMediaChanged(this, channel, sessionType, flag);
        }

        @Override
        public void onPlayerEvent(MediaStats2 event) {
            SessionNotifier.notifyPlaybackChanged(this, event);
        }

        @Override
        public void onError2(app.media.stats2.MediaStats2 error, MediaStats2 event) {
            SessionNotifier.notifyError(this, error, event);
        }

        @Override
        public void onTrackList(List<AudioTrackKey> tracks, AudioTrackKey selected) {
            SessionNotifier.notifyPlaylist(this, tracks, selected);
        }

        @Override
        public void onDataReceived(byte[] data) {
            SessionNotifier.notifyArtwork(this, data);
        }

        @Override
        public void onBuffering() {
            SessionNotifier.notifyBuffering(this);
        }

        @Override
        public void onPlaybackComplete() {
            SessionNotifier.notifyCompleted(this);
        }

        @Override
        public void onResumed() {
            SessionNotifier.notifyPlaying(this);
        }

        @Override
        public void onPlaybackPositionUpdate(long position) {
            SessionNotifier.notifySeek(this, position);
        }

        @Override
        public void onStopped() {
            SessionNotifier.notifyStopped(this);
        }

        @Override
        public void onPaused() {
            SessionNotifier.notifyPaused(this);
        }
    };

    public interface ProgressCallback {
        void onProgress(long j, long j2);
    }

    public InlinePlayerLayout(Activity activity, ProgressCallback progressCallback, Presenter presenter) {
        this.activity = activity;
        this.mainLayout = activity.findViewById(R.id.main_layout);
        this.progressListener = progressCallback;
        this.statusBarHeight = getStatusBarHeight();
        // Platform dimensions are looked up by name in the "android" package; an identifier of 0
        // means the name is missing, so the height falls back to 0.
        Resources resources = activity.getResources();
        String str = "navigation_bar_height";
        // Tablets read the landscape variant of the navigation bar height.
        if (AppManager.isTablet()) {
            str = "navigation_bar_height_landscape";
        }
        int identifier = resources.getIdentifier(str, "dimen", "android");
        this.navigationBarHeight = identifier > 0 ? resources.getDimensionPixelSize(identifier) : 0;
        this.playbackState = presenter;
    }

    /**
     * Full screen locks the activity to sensor landscape; leaving it hands orientation back to
     * TabsHelper.
     */
    public void applyFullscreen(boolean z) {
        if (z) {
            // 6 = sensor landscape
            this.activity.setRequestedOrientation(6);
        } else {
            TabsHelper.applyOrientation(this.activity);
        }
    }

    /**
     * Sets the video view to the inline height, then waits for the next layout pass, so the move
     * and the controls layout happen once the new size has been laid out.
     */
    public void animateToInline() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int i = displayMetrics.heightPixels;
        this.videoView.setLayoutParams(new FrameLayout.LayoutParams(-1, (int) this.activity.getResources().getDimension(R.dimen.inline_player_height)));
        this.videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
            public final void onGlobalLayout() {
                // Removed first, so this listener runs for only one layout pass.
                InlinePlayerLayout.this.videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The offset is a quarter of the screen height: on a 2000 px tall display, the
                // video moves to y = 500 over 250 ms.
                int offset = (int) (i * 0.25d);
                InlinePlayerLayout.this.videoView.animate().withLayer().y(offset).setDuration(250L);
                InlinePlayerLayout.this.updateControlsLayout(true);
            }
        });
    }

    /**
     * Returns a full-screen player to the inline layout and rebuilds its controls, as back does
     * for live content.
     */
    public void restoreInlineLayout() {
        MobilePlaybackFragment fragment = this.playbackFragment;
        if (fragment != null) {
            fragment.switchToInline();
            fragment.setupControls();
        }
    }

    /**
     * Returns the platform status bar height in pixels, or 0 when that dimension is not defined.
     */
    public final int getStatusBarHeight() {
        Resources resources = this.activity.getResources();
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return resources.getDimensionPixelSize(identifier);
        }
        return 0;
    }

    /**
     * Moves fragmentContainer out of the full-screen container back into its inline parent, then
     * hides the full-screen container.
     */
    public final void restorePlayerView() {
        this.fullScreenContainer.removeView(this.fragmentContainer);
        this.fullScreenContainer.setVisibility(8);
        // Re-adds only when fragmentContainerParent is not already the parent, so the view is never
        // added to it twice.
        if (this.fragmentContainer.getParent() != this.fragmentContainerParent) {
            this.fragmentContainerParent.addView(this.fragmentContainer);
        }
        // Padding keeps the content clear of the status bar at the top and the navigation bar at
        // the bottom, using the heights read in the constructor.
        this.mainLayout.setPadding(0, this.statusBarHeight, 0, this.navigationBarHeight);
    }

    public final void slideInPlayer() {
        // On mobile only, the top padding is reset to the status bar height and the bottom padding
        // is cleared.
        if (AppManager.isMobile()) {
            View view = this.mainLayout;
            if (view != null) {
                view.setPadding(0, getStatusBarHeight(), 0, 0);
            }
        }
        // Only a target value is given, so the video animates from its current y to 0; when there
        // is a details list, it fades in alongside.
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.videoView, "y", 0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        if (this.detailsRecyclerView != null) {
            animatorSet.playTogether(ofFloat, createFadeInAnimator());
        } else {
            animatorSet.play(ofFloat);
        }
        animatorSet.start();
    }

    /**
     * Places the controls holder: inline gives full width, wrap height and a top margin, while
     * full screen fills the parent and centres its children vertically.
     */
    public final void updateControlsLayout(boolean z) {
        RelativeLayout.LayoutParams layoutParams;
        MobilePlaybackControlsView mobilePlaybackControlsView = this.playbackFragment.controlsView;
        // Until the controls view, its holder and the presenter all exist, the call returns
        // without changing anything.
        if (mobilePlaybackControlsView == null || mobilePlaybackControlsView.getPlaybackControlsHolder() == null || this.playbackFragment.controlsPresenter == null) {
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.playbackFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int i = displayMetrics.heightPixels;
        if (z) {
            // The margin is a quarter of the screen height plus the inline player height: with
            // 2000 px and a 600 px player, (600 + 2000) * 0.25 = 650 px.
            int dimension = (int) ((((int) this.playbackFragment.getResources().getDimension(R.dimen.inline_player_height)) + i) * 0.25d);
            layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            layoutParams.topMargin = dimension;
        } else {
            layoutParams = new RelativeLayout.LayoutParams(-1, -1);
            ((RelativeLayout) this.playbackFragment.controlsView.getPlaybackControlsHolder()).setGravity(16);
        }
        this.playbackFragment.controlsView.getPlaybackControlsHolder().setLayoutParams(layoutParams);
    }

    @Override // com.symerex.client.connect.mobile.playback.MobilePlaybackFragment.PlaybackViewController
    public boolean closePlayer() {
        // The end reason is written before the visibility check, so it is recorded even when false
        // is returned.
        MediaStats mediaStats = RemoteLogHub.getInstance().mediaStats;
        MediaStats.EndReason reason = MediaStats.EndReason.USER;
        mediaStats.VideoEndReason = "USER";
        mediaStats.VideoEndReasonDetail = "player_closed";
        MobilePlaybackFragment mobilePlaybackFragment = this.playbackFragment;
        if (mobilePlaybackFragment == null || !mobilePlaybackFragment.isPlaybackVisible()) {
            return false;
        }
        // Stop as releasePlayer does: the session first, then the player view goes back to idle.
        mobilePlaybackFragment.pauseSession();
        mobilePlaybackFragment.stopPlayback();
        RecyclerView recyclerView = this.detailsRecyclerView;
        if (recyclerView != null) {
            // The details list's scroll listeners are dropped once the player is closed.
            recyclerView.clearOnScrollListeners();
        }
        return true;
    }

    /**
     * Builds, but does not start, a 250 ms fade of the details list from transparent to opaque.
     * VISIBLE is set only when the fade ends, so the fade itself shows only if the list is already
     * visible.
     */
    public final ValueAnimator createFadeInAnimator() {
        ValueAnimator ofFloat = ObjectAnimator.ofFloat(this.detailsRecyclerView, "alpha", 0.0f, 1.0f);
        ofFloat.setDuration(250L);
        ofFloat.addListener(new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animator) {
                InlinePlayerLayout.this.detailsRecyclerView.setVisibility(0);
            }
        });
        return ofFloat;
    }
}
