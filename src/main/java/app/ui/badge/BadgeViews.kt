/*
 * Declares accessors for a view's root, container, three text views and two image views.
 */
package app.ui.badge

import android.view.View
import android.widget.ImageView
import android.widget.TextView

interface BadgeViews {
    fun getRootView(): View
    fun getContainer(): View
    fun getDurationView2(): TextView
    fun getTitleView3(): TextView
    fun getStatusIcon(): ImageView
    fun getSubtitleView2(): TextView
    fun getRecordingIcon(): ImageView
}
