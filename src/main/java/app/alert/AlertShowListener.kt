/*
 * Styles the dialog once it is on screen and then notifies observers. It highlights the title
 * divider views through AlertManager.highlightView. On TV, when the alert's dismissed flag is set,
 * it gives the buttons margins, a background and scale animations on focus, and it moves focus to
 * the positive button on every TV alert. Finally it calls the alert's own show listener, followed
 * by every registered AlertShownListener.
 */
package app.alert

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.animation.AnimationUtils
import app.base.AnimationResourceIds
import app.base.DrawableIds
import app.content.util.ContentUtils
import app.content.AppUtils
import com.symerex.client.connect.core.AppManager

class AlertShowListener(private val owner: AlertManager,
                        private val activity: Activity,
                        private val dialog: AlertDialog,
                        private val config: BaseAlert) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        val parentView = (activity.resources.getIdentifier("parentPanel", "", "android"))
        if (dialog.findViewById<View>(parentView) != null) {
            AppUtils.doNothing()
        }
        // Both divider names are tried; highlightView ignores whichever one the dialog does not
        // contain.
        AlertManager.highlightView(owner, activity, "titleDivider")
        AlertManager.highlightView(owner, activity, "titleDividerTop")
        // All three buttons share one focus listener and the same pair of animations, so each
        // button scales up on gaining focus and down on losing it.
        if (config.dismissed && AppManager.isTvDevice()) {
            val applicationContext = activity.applicationContext
            val dialogPositiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            val dialogNeutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
            val dialogNegativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            ContentUtils.applyButtonMargins(dialogPositiveButton)
            ContentUtils.applyButtonMargins(dialogNeutralButton)
            ContentUtils.applyButtonMargins(dialogNegativeButton)
            dialogPositiveButton.setBackgroundResource(DrawableIds.btn)
            dialogNeutralButton.setBackgroundResource(DrawableIds.btn)
            dialogNegativeButton.setBackgroundResource(DrawableIds.btn)
            val scaleUpAnimation = AnimationUtils.loadAnimation(applicationContext, AnimationResourceIds.scale_up_alert_button_animation)
            // fillAfter with filling enabled keeps a button at its final scale after each
            // animation ends.
            scaleUpAnimation.fillAfter = true
            scaleUpAnimation.isFillEnabled = true
            val scaleDownAnimation = AnimationUtils.loadAnimation(applicationContext, AnimationResourceIds.scale_down_alert_button_animation)
            scaleDownAnimation.fillAfter = true
            scaleDownAnimation.isFillEnabled = true
            val onFocusChangeListener = FocusAnimationListener(scaleUpAnimation, scaleDownAnimation)
            dialogPositiveButton.setOnFocusChangeListener(onFocusChangeListener)
            dialogNeutralButton.setOnFocusChangeListener(onFocusChangeListener)
            dialogNegativeButton.setOnFocusChangeListener(onFocusChangeListener)
            dialogPositiveButton.requestFocus()
        }
        // Applies to every TV alert, so the positive button gets focus even when the styling block
        // is skipped; the ?. covers a null button.
        if (AppManager.isTvDevice()) {
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton?.requestFocus()
        }
        // The alert's own show listener runs before the global AlertShownListener observers.
        if (config.showListener != null) {
            config.showListener.onShow(dialog)
        }
        for (s in AlertManager.listeners) {
            s.alertShown(dialog)
        }
    }
}
