/*
 * Feeds a ViewPager with one full-bleed tile per ContentData item, creating and binding each page
 * through FullBleedItemPresenter. The page object returned is the root view itself, which is why
 * isViewFromObject compares the two by equality.
 */
package app.tv.presenters

import android.view.View
import android.view.ViewGroup
import app.track.model.StringUtils
import com.symerex.client.connect.core.datasources.ContentData
import androidx.leanback.widget.Presenter
import androidx.viewpager.widget.PagerAdapter

internal class FullBleedPagerAdapter<T : Presenter.ViewHolder?>(presenter: FullBleedItemPresenter, data: List<ContentData>) : PagerAdapter() {
    private val items: List<ContentData>
    private val presenter: FullBleedItemPresenter?
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A fresh holder is created for every page and never reused; destroyItem only removes the
        // view from the pager.
        val viewHolder = presenter!!.onCreateViewHolder(container) as T
        val root = viewHolder!!.view
        presenter.onBindViewHolder(viewHolder, items[position])
        container.addView(root, 0)
        return root
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View?)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        // An empty list yields a count of 0, so the pager shows no pages.
        if (StringUtils.isNotEmpty(items)) {
            return items.size
        }
        return 0
    }

    init {
        items = data
        this.presenter = presenter
    }
}
