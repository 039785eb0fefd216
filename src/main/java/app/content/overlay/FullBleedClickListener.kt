package app.content.overlay

import android.view.View
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Opens the content of a full bleed tile when the tile is clicked.
 */
class FullBleedClickListener(private val binder: FullBleedBinder, private val content: ContentData) : View.OnClickListener {

    override fun onClick(v: View) {
        binder.open(content)
    }
}
