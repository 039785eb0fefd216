/*
 * Builds a right-aligned, non-focusable debug panel by inflating its layout into itself. It
 * exposes the tip, threads and memory text views and, from construction onward, feeds timer ticks
 * to a DebugOverlayUpdater that is given this view.
 */
package com.symerex.client.connect.core.trickery

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.base.R
import d.a.a.a.b.cheat.DebugOverlayUpdater
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class DebugOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    val tipText: TextView
    val threadsText: TextView
    val memoryText: TextView

    private var subscription: Subscription? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.debug_overlay_layout,
                this, true)
        setBackgroundColor(Color.parseColor("#55FFFFFF"))
        isFocusable = false
        gravity = Gravity.END
        memoryText = view.findViewById(R.id.debug_memory)
        threadsText = view.findViewById(R.id.debug_threads)
        tipText = view.findViewById(R.id.debug_tip)
        tipText.text = "To hide press: ↑↑↓↓→←"
        if (subscription != null) {
            subscription!!.unsubscribe()
        }
        // The interval emits immediately (delay 0) and then every 5 seconds on the Android main
        // thread, so the updater gets its first tick at once and runs on the UI thread.
        subscription = Observable.interval(0, 5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe(DebugOverlayUpdater(this))
    }

}
