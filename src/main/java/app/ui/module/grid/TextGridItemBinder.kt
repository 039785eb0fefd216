/*
 * Abstract base for grid presenters that bind like the logo grid: the root description comes from
 * the first template format, then a LogoImageBinder does the rest; subclasses supply the remaining
 * members.
 */
package app.ui.module.grid

import android.app.Activity
import app.content.model.ChainedProcessor
import app.data.tokens.TemplateRenderer
import app.module.child.BasePresenter
import app.ui.featured.cell.LogoImageBinder
import com.symerex.client.connect.core.datasources.ContentData

abstract class TextGridItemBinder : BasePresenter<ContentData, LogoViewHolder>() {

    private val logoBinder = LogoImageBinder<LogoViewHolder>()

    override fun bindViewHolder(data: ContentData, itemVH: LogoViewHolder, activity: Activity, decorators: ChainedProcessor) {
        val root = itemVH.root
        if (root != null) {
            // formatsFor must return at least one entry, or indexing throws.
            root.contentDescription = TemplateRenderer.formatsFor(data)[0]
        }
        logoBinder.bindCell(data, itemVH, activity, decorators)
    }

}
