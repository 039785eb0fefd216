/*
 * Plays one animation when a view gains focus and another when it loses it.
 */
package app.alert;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animates views when they gain or lose focus.
 */
public final class FocusAnimationListener implements View.OnFocusChangeListener {
  public final Animation focusInAnimation, focusOutAnimation;
  public boolean focused;

  public FocusAnimationListener(Animation focusInAnimation, Animation focusOutAnimation) {
    this.focusInAnimation = focusInAnimation;
    this.focusOutAnimation = focusOutAnimation;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (hasFocus) {
      focused = true;
      v.startAnimation(focusInAnimation);
    } else if (focused) {
      focused = false;
      v.startAnimation(focusOutAnimation);
    }
  }
}
