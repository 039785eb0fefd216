package app.image

import android.view.View

/**
 * On focus change listener that scales up and down a View based on its focus state.
 *
 * @param focusScale Scale amount to apply to this view.
 */
internal class FocusScaleListener(private val focusScale: Float) : View.OnFocusChangeListener {
    /**
     * {@inheritDoc}
     */
    override fun onFocusChange(view: View, isFocused: Boolean) {
        // Focus sets an absolute scale. Losing focus restores 1.0, not any scale the view had
        // before.
        if (isFocused) {
            view.scaleX = focusScale
            view.scaleY = focusScale
        } else {
            view.scaleX = 1.0f
            view.scaleY = 1.0f
        }
    }
}
