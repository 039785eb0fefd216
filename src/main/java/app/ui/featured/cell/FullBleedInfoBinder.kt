/*
 * Binds a full-bleed tile: it fills the info fields, loads the content's wallpaper image as the
 * background, attaches the open listener and records an impression. A missing wallpaper asset or
 * view does not stop binding; it only logs a warning.
 */
package app.ui.featured.cell

import android.app.Activity
import com.facebook.imagepipeline.request.Postprocessor
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants
import app.analytics.RemoteLogHub
import app.content.EdgeFadePostprocessor
import app.content.ImageLoader
import app.content.model.ChainedProcessor
import app.content.util.ContentUtils
import app.ui.module.grid.FullBleedBinder

class FullBleedInfoBinder : BaseCellPresenter<FullBleedBinder.FullBleedViewHolder>() {

    //Binds the content data onto the full bleed view holder...
    private val infoBinder = app.content.overlay.FullBleedBinder()

    /**
     * Created once and shared by every tablet wallpaper load this binder makes.
     */
    private val blurPostprocessor: Postprocessor = EdgeFadePostprocessor(0, 260)

    override fun bindCell(data: ContentData, infoViewHolder: FullBleedBinder.FullBleedViewHolder, activity: Activity, decorators: ChainedProcessor) {
        //Bind content data...
        infoBinder.bind(infoViewHolder, data)

        //Load the wallpaper image...
        val wallpaperView = infoViewHolder.wallpaperView
        val wallpaperImg = ContentUtils.getImageFor("wallpaper", data)
        // Both the wallpaper asset and the view must exist; if either is missing, binding takes
        // the warning branch.
        if (wallpaperImg != null && wallpaperView != null) {
            //Apply the postprocessor on tablet devices only...
            val loader = ImageLoader(wallpaperView)
            loader.setImageData(wallpaperImg)
            loader.setPreset(1)
            // Phones load the wallpaper without postprocessing.
            if (AppManager.isTablet()) {
                loader.postprocessor = blurPostprocessor
            }
            loader.load()
        } else {
            RemoteLogHub.getInstance().log("d", EventConstants.LogLevel.WARN, "Full bleed Tile item doesn't have Wallpaper image asset!")
        }

        // This runs whether or not the wallpaper loaded.
        bindOpenListener(activity, data, infoViewHolder, decorators)
        trackImpression(data)

    }
}
