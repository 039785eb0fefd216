package app.tv.cards

import android.view.View
import androidx.leanback.widget.Action
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Sends action 1 for the given content item when clicked.
 *
 * @param presenter the presenter.
 * @param contentData the content data item.
 */
class InfoMoreClickListener(private val presenter: MovieInfoPresenter, private val contentData: ContentData) : View.OnClickListener {

    /**
     * The clicked view is ignored; this always reports action 1 with the content given at
     * construction.
     */
    override fun onClick(view: View) {
        presenter.actionListener.onAction(Action(1L), contentData)
    }
}
