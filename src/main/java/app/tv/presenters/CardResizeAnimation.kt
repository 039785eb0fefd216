/*
 * Animates a card's main image from its current size to a target size over 75 ms, interpolating
 * width and height linearly.
 */
package app.tv.presenters

import android.view.animation.Animation
import android.view.animation.Transformation
import com.symerex.client.connect.tv.presenters.DraweeCardView

internal class CardResizeAnimation(
    draweeCardView: DraweeCardView,
    private val targetWidth: Int,
    private val targetHeight: Int
) : Animation() {
    private val cardView: DraweeCardView
    private val startWidth: Int
    private val startHeight: Int
    protected override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // For example, a start width of 200, a target of 300 and interpolatedTime 0.5 give 250.
        // Fractions are truncated by toInt.
        val newHeight = startHeight + (targetHeight - startHeight) * interpolatedTime
        val newWidth = startWidth + (targetWidth - startWidth) * interpolatedTime
        cardView.setMainImageDimensions(newWidth.toInt(), newHeight.toInt())
    }

    override fun willChangeBounds(): Boolean {
        return true
    }

    /**
     * The start size is read from the main image view when the animation is constructed, so build
     * it just before it starts. A view that has not been laid out yet reports 0.
     */
    init {
        cardView = draweeCardView
        startWidth = cardView.getMainImageView().width
        startHeight = cardView.getMainImageView().height
        setDuration(75)
    }
}
