package app.content.overlay

import android.view.View
import android.widget.TextView
import app.content.EdgeFadePostprocessor
import app.image.ChannelLogoLoader
import app.track.model.StringUtils
import app.ui.badge.BadgeListener
import app.ui.badge.BadgeViews
import com.facebook.imagepipeline.request.Postprocessor
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Fills a full bleed tile from one ContentData. The BadgeViews slots are used by role: the
 * subtitle slot holds the primary line, the title slot the title, the duration slot the
 * description, and the recording icon slot the network logo. The wallpaper (status icon slot) is
 * loaded by the caller with [postprocessor].
 */
class FullBleedBinder @JvmOverloads constructor(val badgeListener: BadgeListener? = null) {

    /** Fades the wallpaper edges into the background; one instance for every bind. */
    val postprocessor: Postprocessor = EdgeFadePostprocessor(0, 260)

    fun bind(views: BadgeViews, data: ContentData) {
        setLine(views.getSubtitleView2(), data.getSubtitle())
        setLine(views.getTitleView3(), data.title)
        setLine(views.getDurationView2(), data.description)
        views.getContainer().contentDescription = data.title
        ChannelLogoLoader.loadContentLogo(data, views.getRecordingIcon())
    }

    /** Opens the content through the badge listener; nothing happens without one. */
    fun open(data: ContentData) {
        badgeListener?.onContent(data)
    }

    private fun setLine(view: TextView?, text: String?) {
        if (view == null) {
            return
        }
        if (StringUtils.isNotEmpty(text as CharSequence?)) {
            view.text = text
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }
}
