/*
 * Record-button listener for a series panel: on a true value it rebinds the upcoming section and
 * the series fields, then sends action 3. Unlike the movie listener, it never moves focus and
 * ignores buttonState.
 */
package app.tv.cards

import androidx.leanback.widget.Action
import app.content2.DalnoVikLoader
import app.recordings.manage.BoolIntListener
import com.symerex.client.connect.core.datasources.ContentData

class ShelfPlaybackListener(private val presenter: SeriesInfoPresenter, private val viewHolder: SeriesInfoPresenter.SeriesViewHolder, private val model: DalnoVikLoader,
                            private val contentData: ContentData) : BoolIntListener {

    override fun onChanged(value: Boolean, buttonState: Int) {
        if (value) {
            presenter.upcomingBinder.bindUpcoming(viewHolder, model)
            presenter.bindSeries(viewHolder, model)
            presenter.actionListener.onAction(Action(3L), contentData)
        }
    }
}
