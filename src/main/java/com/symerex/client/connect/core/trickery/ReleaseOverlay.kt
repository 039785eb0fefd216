/*
 * Inflates release_overlay_layout into this LinearLayout at construction. The companion's instance
 * field is a mutable, Java-visible static slot that starts null and is never assigned in this
 * class.
 */
package com.symerex.client.connect.core.trickery

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.base.R

class ReleaseOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(context).inflate(
            R.layout.release_overlay_layout,
            this,
            true
        )
    }

    companion object {
        @JvmField var instance: ReleaseOverlay? = null
    }
}
