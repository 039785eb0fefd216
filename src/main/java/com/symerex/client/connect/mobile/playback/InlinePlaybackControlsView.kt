/*
 * Inflates a compact controls layout that binds only the seek bar and an equalizer image. It can
 * stop and clear the equalizer animation, and it reports skip as not allowed.
 */
package com.symerex.client.connect.mobile.playback

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import com.quadro.tv.platform.R

class InlinePlaybackControlsView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, styleID: Int = 0)
    : MobilePlaybackControlsView(context, attrs, styleID) {

    // Set only in inflateLayout. Calling stopEqualizer before that throws
    // UninitializedPropertyAccessException.
    lateinit var equalizerView: ImageView
    var equalizerAnimation: AnimationDrawable? = null

    override fun inflateLayout() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.inline_controls, this)

        seekBar = findViewById(R.id.playback_seekbar)
        equalizerView = findViewById(R.id.equalizer_image_view)
    }

    fun stopEqualizer() {
        if (equalizerAnimation != null) {
            equalizerAnimation?.stop()
            equalizerAnimation = null
        }
        // The background is cleared even when no animation was set, so repeated calls are
        // harmless.
        equalizerView.background = null
    }

    override fun isSkipAllowed(): Boolean {
        return false
    }
}
