/*
 * Presents a Leanback row that holds one auto-rotating pager of full-bleed tiles. Binding wraps
 * the section's ContentData list in a FullBleedPagerAdapter and attaches the page indicator. For a
 * selected section it also sets the item counts and starts rotation. Attach and detach manage a
 * background colour fade for each holder, cancelling any earlier animator so that only one runs
 * per row.
 */
package app.tv.presenters

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.animation.ColorIds
import app.animation.LayoutIds
import app.animation.ViewIds
import app.base.AppServices
import d.a.a.a.b.tiles.ContentSection
import d.a.a.a.b.tiles.TileSection
import app.ui.badge.BadgeListener
import com.symerex.client.connect.core.ui.AutoRotateViewPager
import com.symerex.client.connect.core.ui.EndlessCirclePageIndicator
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

class FullBleedRowPresenter(e: BadgeListener) : RowPresenter() {
    /**
     * Row wrapper for a tile section. Binding casts moduleData to ContentSection, so any other
     * TileSection type fails there with a cast exception.
     */
    class FullBleedModuleItem(val moduleData: TileSection) : Row()

    /**
     * Wrapper class to keep track of the auto-rotate viewpager and the pager indicator.
     */
    class FullBleedRowViewHolder(view: View) : RowPresenter.ViewHolder(view!!) {
        /**
         * Getter for the auto-rotate viewpager for the full bleed cards.
         * @return AutoRotateViewPager which auto-rotates between items
         */
        val pager: AutoRotateViewPager
        /**
         * Getter for the auto-rotate viewpager indicator.
         * @return EndlessCirclePageIndicator which is used as the indicator for the auto-rotate viewpager
         */
        val pageIndicator: EndlessCirclePageIndicator
        /**
         * The background fade currently running for this row, or null. It is set on attach and
         * cleared on detach.
         */
        var colorAnimator: ValueAnimator? = null

        init {
            view.findViewById<View>(ViewIds.tv_full_bleed_pager_layout)
            pager = view.findViewById(ViewIds.tv_fb_module_viewpager)
            pageIndicator = view.findViewById(ViewIds.tv_fb_module_page_indicator)
        }
    }

    @JvmField
    val fullBleedPresenter: FullBleedItemPresenter?
    val maxItems : Int

    init {
        fullBleedPresenter = FullBleedItemPresenter(e)
        // Read once per presenter from client config and used as the pager's offscreen page limit,
        // so that many tiles on each side of the current one stay built.
        maxItems = AppServices.getClientConfig().getInt("max_items_in_featured_row")
    }

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(LayoutIds.tv_module_full_bleed, parent, false)
        val viewHolder = FullBleedRowViewHolder(itemView)
        return viewHolder
    }

    override fun onBindRowViewHolder(viewHolder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(viewHolder, item)
        val fbvh = viewHolder as FullBleedRowViewHolder
        val moduleItem = item as FullBleedModuleItem
        val moduleData = moduleItem.moduleData as ContentSection
        // Stays null when the section has no data. In that case the pager is left untouched: its
        // visibility, adapter and rotation do not change.
        var pagerAdapter: FullBleedPagerAdapter<out Presenter.ViewHolder>? =null

        var items = moduleData.data
        if (items!= null) {
            pagerAdapter  = FullBleedPagerAdapter(fullBleedPresenter!!, items)
        }

        if (pagerAdapter != null) {
            fbvh.pager.setVisibility(View.VISIBLE)
            fbvh.pager.setAdapter(pagerAdapter)

            fbvh.pager.setOffscreenPageLimit(maxItems)
            var adapter = fbvh.pager.getAdapter()
            (adapter as FullBleedPagerAdapter<*>).notifyDataSetChanged()
            // Auto-rotation and the endless indicator are only enabled when the module is selected.
            fbvh.pager.setAutoRotateEnabled(moduleData.selected)
            fbvh.pageIndicator.setIsEndlessIndicator(moduleData.selected)
            fbvh.pageIndicator.setViewPager(fbvh.pager)

            // Unselected sections get neither counts nor rotation. For example, a selected section
            // with 5 items sets a count of 5 on both the indicator and the pager before rotation
            // starts.
            if (moduleData.selected) {
                var itemCount = 0
                val moduleContentData = moduleData.data
                if (moduleContentData != null) {
                    itemCount = moduleContentData.size
                }
                fbvh.pageIndicator.setCount(itemCount)
                fbvh.pager.setActualCount(itemCount)
                fbvh.pager.startRotation()
            }
        }


    }

    /**
     * Cancelling first keeps two animators from writing the background at once when a row is
     * reattached before its fade has finished.
     */
    override fun onRowViewAttachedToWindow(b: RowPresenter.ViewHolder?) {
        super.onRowViewAttachedToWindow(b)
        val fbvh = b as FullBleedRowViewHolder
        if (fbvh.colorAnimator != null) {
            fbvh.colorAnimator!!.cancel()
        }
        fbvh.colorAnimator = null
        // Fade in background color
        fbvh.colorAnimator = ObjectAnimator.ofObject(
                fbvh.view,
                "backgroundColor",
                ArgbEvaluator(),
                Color.TRANSPARENT,
                fbvh.view.context.resources.getColor(ColorIds.module_tv_full_bleed_background_color)
        )
        // Fades from transparent to the configured background colour over 400 ms each time the row
        // is attached.
        fbvh.colorAnimator!!.duration = 400
        fbvh.colorAnimator!!.start()
    }

    /**
     * Stopping the fade on detach leaves the background at whatever colour it had reached.
     */
    override fun onRowViewDetachedFromWindow(viewHolder: RowPresenter.ViewHolder) {
        super.onRowViewDetachedFromWindow(viewHolder)
        val fbvh = viewHolder as FullBleedRowViewHolder
        if (fbvh.colorAnimator != null) {
            fbvh.colorAnimator!!.cancel()
        }
        fbvh.colorAnimator = null
    }
}
