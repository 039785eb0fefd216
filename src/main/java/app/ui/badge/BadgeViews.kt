package app.ui.badge

import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * View references for one badge row, provided by implementations.
 */
interface BadgeViews {
    val rootView: View
    val container: View
    val durationView2: TextView
    val titleView3: TextView
    val statusIcon: ImageView
    val subtitleView2: TextView
    val recordingIcon: ImageView
}
