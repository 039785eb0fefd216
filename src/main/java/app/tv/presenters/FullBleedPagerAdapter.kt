package app.tv.presenters

import android.view.View
import android.view.ViewGroup
import app.track.model.StringUtils
import com.symerex.client.connect.core.datasources.ContentData
import r.m.s.o0
import r.y.a.a

internal class FullBleedPagerAdapter<T : o0.a?>(presenter: FullBleedItemPresenter, data: List<ContentData>) : a() {
    private val items: List<ContentData>
    private val presenter: FullBleedItemPresenter?
    override fun a(container: ViewGroup, position: Int): Any {
        // Each page gets a fresh holder from the item presenter, and its root is both the page
        // view and the returned key.
        val viewHolder = presenter!!.a(container) as T
        val root = viewHolder!!.a_5
        presenter.a(viewHolder, items[position])
        // Added at index 0, so later pages sit beneath earlier ones in drawing order.
        container.addView(root, 0)
        return root
    }

    override fun a(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View?)
    }

    override fun a(view: View, `object`: Any): Boolean {
        // A page matches a key only when it is the very view returned for it.
        return view == `object`
    }

    override fun a(): Int {
        // An empty list gives 0 pages.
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
