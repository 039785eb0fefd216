/*
 * Sets the owner's details list to GONE once an animation ends, the counterpart of the fade-in
 * listener that makes it visible.
 */
package d.a.a.a.c.playback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class RecyclerHideAnimatorListener extends AnimatorListenerAdapter {
    public final InlinePlayerLayout owner;

    public RecyclerHideAnimatorListener(InlinePlayerLayout inlinePlayerLayout) {
        this.owner = inlinePlayerLayout;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        this.owner.detailsRecyclerView.setVisibility(8);
    }
}
