/*
 * Animation listener that ignores start and repeat events. When an animation ends, it hides the
 * card's unfocused overlay if the card has focus and shows it otherwise.
 */
package app.tv.presenters;

import android.view.animation.Animation;

import com.symerex.client.connect.tv.presenters.DraweeCardView;

public class CardVisibilityListener implements Animation.AnimationListener
{
    public final DraweeCardView card;

    public CardVisibilityListener(final DraweeCardView card) {
        this.card = card;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // 4 is View.INVISIBLE and 0 is View.VISIBLE, so the overlay follows the card's focus as it
        // stands when the animation ends, not when it began.
        this.card.unfocusedOverlay.setVisibility(this.card.hasFocus() ? 4 : 0);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
