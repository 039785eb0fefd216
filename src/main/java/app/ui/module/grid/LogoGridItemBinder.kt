/*
 * Presents content as logo grid items: it inflates a logo layout into a LogoViewHolder, sets the
 * root's description from the content's first template format, then hands image loading and the
 * rest of binding to a LogoImageBinder.
 */
package app.ui.module.grid

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.content.model.ChainedProcessor
import app.data.tokens.TemplateRenderer
import app.module.child.BasePresenter
import app.ui.featured.cell.LogoImageBinder
import com.symerex.client.connect.core.datasources.ContentData
import com.quadro.tv.platform.R

class LogoGridItemBinder : BasePresenter<ContentData, LogoViewHolder>() {

    private val logoBinder = LogoImageBinder<LogoViewHolder>()

    override fun createViewHolder(parent: ViewGroup): LogoViewHolder {
        return LogoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.module_logo_grid_item, parent, false))
    }

    override fun bindViewHolder(data: ContentData, itemVH: LogoViewHolder, activity: Activity, decorators: ChainedProcessor?) {
        val root = itemVH.root
        // root is null when the layout has neither the horizontal logo parent nor the root id; the
        // description is then skipped.
        if (root != null) {
            root.contentDescription = TemplateRenderer.formatsFor(data)[0]
        }
        logoBinder.bindCell(data, itemVH, activity, decorators)
    }

    override fun getSpanCount(): Int {
        return R.integer.module_item_logo_grid_spancount
    }

}
