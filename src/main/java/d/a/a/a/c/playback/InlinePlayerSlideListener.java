/*
 * One-shot layout listener. After the next layout pass of the owner's video view, it removes
 * itself, slides the view to y = 0 over the given milliseconds and lays the controls out for full
 * screen.
 */
package d.a.a.a.c.playback;

import android.view.ViewTreeObserver;

public class InlinePlayerSlideListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int durationMs;
    public final InlinePlayerLayout owner;

    public InlinePlayerSlideListener(InlinePlayerLayout inlinePlayerLayout, int i) {
        this.owner = inlinePlayerLayout;
        this.durationMs = i;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        this.owner.videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.owner.videoView.animate().y(0.0f).setDuration(this.durationMs);
        this.owner.updateControlsLayout(false);
    }
}
