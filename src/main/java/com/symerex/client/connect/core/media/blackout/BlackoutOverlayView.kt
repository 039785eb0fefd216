package com.symerex.client.connect.core.media.blackout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import app.base.ColorRes

/**
 * Displays a blackout overlay which has different behavioral states.
 *
 * @param type type of blackout.
 * @param argument for additional information about limited blackout, such as image URL or text.
 * @param context to use.
 * @param attrs attributes set.
 */
class BlackoutOverlayView @JvmOverloads constructor(val type: Blackout.Type,
                                                    val argument: String,
                                                    context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defaultStyle: Int = 0)
    : FrameLayout(context, attrs, defaultStyle) {

    /**
     * Shows the blackout image.
     */
    val image: SimpleDraweeView?
    /**
     * Text can be displayed as blackout.
     */
    val text: TextView?

    constructor(context: Context, attrs: AttributeSet?, defaultStyle: Int)
            : this(Blackout.Type.IMAGE, "", context, attrs, defaultStyle)

    /**
     * Only IMAGE and TEXT are accepted, and every other type throws. Callers must handle MEDIA,
     * ERROR and NONE without this view. The XML constructor defaults to IMAGE with an empty
     * argument.
     */
    init {
        when (type) {
            Blackout.Type.IMAGE -> {
                image = SimpleDraweeView(context)
                text = null
            }
            Blackout.Type.TEXT -> {
                text = TextView(context)
                image = null
            }
            else -> throw IllegalStateException("You should not create a blackout view for $type type of blackout!")
        }
        // Exactly one of text and image is non-null here, so that one child fills the view,
        // centered.
        addView(text ?: image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))

        // The black background covers the player behind the overlay.
        setBackgroundColor(resources.getColor(ColorRes.black))
    }
}
