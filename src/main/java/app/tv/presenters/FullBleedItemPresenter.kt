/*
 * Leanback presenter that inflates a full-bleed tile and binds ContentData to it. FullBleedBinder
 * fills the views through the BadgeViews getters. The presenter then loads the wallpaper image
 * into the status-icon slot, and sets a click listener when the binder has a badge listener. Items
 * of any other type are only logged as a warning.
 */
package app.tv.presenters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.analytics.RemoteLogHub
import app.animation.LayoutIds
import app.animation.ViewIds
import app.content.ImageLoader
import app.content.overlay.FullBleedBinder
import app.content.overlay.FullBleedClickListener
import app.content.util.ContentUtils
import app.ui.badge.BadgeListener
import app.ui.badge.BadgeViews
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants
import androidx.leanback.widget.Presenter

/**
 * Displays Full Bleed specific layout
 */
class FullBleedItemPresenter(badgeListener: BadgeListener) : Presenter() {
    /**
     * Maps the BadgeViews getters onto this layout's views. The wallpaper image serves as the
     * status icon and the network logo as the recording icon, so code written against BadgeViews
     * reaches them under those names.
     */
    class FullBleedViewHolder(root: View) : Presenter.ViewHolder(root), BadgeViews {

        // The Root view
        private val container: View = root.findViewById(ViewIds.fb_content_container)
        private val wallpaperView: SimpleDraweeView = root.findViewById(ViewIds.fb_content_wallpaper)
        private val primaryText: TextView = root.findViewById(ViewIds.fb_content_primary)
        private val secondaryText: TextView = root.findViewById(ViewIds.fb_content_secondary)
        private val tertiaryText: TextView = root.findViewById(ViewIds.fb_content_tertiary)
        private val logoView: SimpleDraweeView = root.findViewById(ViewIds.img_network_logo)

        override fun getContainer() = container
        override fun getRootView(): View {
            return this.container
        }

        override fun getSubtitleView2() = primaryText
        override fun getTitleView3() = secondaryText
        override fun getDurationView2() = tertiaryText
        override fun getStatusIcon() = wallpaperView
        override fun getRecordingIcon() = logoView
    }

    private val helper = FullBleedBinder(badgeListener)

    /**
     * Inflates with the application context rather than parent.context, so the hosting screen's
     * theme is not applied to the tile.
     */
    override fun onCreateViewHolder(parent: ViewGroup): FullBleedItemPresenter.FullBleedViewHolder {
        val view = LayoutInflater.from(AppManager.getAppContext())
                .inflate(LayoutIds.tv_module_full_bleed_item, parent, false)
        return FullBleedViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        if ((item is ContentData)) {
            val holder = viewHolder as FullBleedViewHolder;
            helper.bind(holder, item)

            val iconView = holder.getStatusIcon()
            // The wallpaper is looked up by the "wallpaper" asset name. When it or the view is
            // missing, nothing is loaded and a warning goes to remote logging instead.
            val wallPaper = ContentUtils.getImageFor("wallpaper", item)

            //Setting Wallpaper.
            if (wallPaper != null && iconView != null) {
                // Every wallpaper is loaded with preset 1 and the binder's postprocessor, so all
                // tiles get the same image processing.
                val loader = ImageLoader(iconView).apply {
                    setImageData(wallPaper)
                    setPreset(1)
                    postprocessor = helper.postprocessor
                }
                loader.load()
            } else {
                RemoteLogHub.getInstance().log("f",
                        EventConstants.LogLevel.WARN,
                        "Full bleed Tile item doesn't have Wallpaper image asset!")
            }

            val container = holder.getContainer()
            // Without a badge listener the container is given no click listener here.
            if (container != null && helper.badgeListener != null) {
                container.setOnClickListener(FullBleedClickListener(helper, item))
            }
        } else {
            RemoteLogHub.getInstance().log("v",
                    EventConstants.LogLevel.WARN,
                    "Item is not of ContentData type!")
        }
    }

    /**
     * Nothing is released on unbind, so a recycled holder keeps its click listener and loaded
     * image.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {

    }
}
