/*
 * Chains the two-step "coming soon" effect on a menu row. It listens to the fade-out of the
 * coming-soon label. When that animation starts, the label text is set from the Dictionary and the
 * row title begins its own fade-in. When the fade-out ends, the label is hidden. The title view is
 * given a hardware layer only while the animation runs.
 */
package app.menu;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.quadro.tv.platform.R;

import app.content.AppUtils;
import app.content.dictionary.Dictionary;

/**
 * <p>
 * This class handles the "coming soon" animation of the menu view.
 * </p>
 */
public class ComingSoonAnimationListener implements Animation.AnimationListener {

    public final AlphaAnimation fadeInAnimation;

    public final TextView comingSoonText;

    public final TextView editScreenView;

    public ComingSoonAnimationListener(MenuAdapter adapter, TextView comingSoonText4, TextView editScreenView3, AlphaAnimation fadeInAnimation2) {
        comingSoonText = comingSoonText4;
        editScreenView = editScreenView3;
        fadeInAnimation = fadeInAnimation2;//To chain the animation.
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        AppUtils.disableHardwareLayer(editScreenView);
        comingSoonText.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The text is set only when the fade-out actually begins, not when the listener is
        // attached.
        comingSoonText.setText(Dictionary.getInstance().getString(R.string.coming_soon));
        AppUtils.enableHardwareLayer(editScreenView);
        editScreenView.startAnimation(fadeInAnimation);
    }
}
