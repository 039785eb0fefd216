/*
 * Handles a click by asking the presenter's navigator to show its loading state.
 */
package app.recording.series

import android.view.View

class BackClickListener(
    seriesPresenter: DalnoVikPresenter,
    private val presenter: DalnoVikFlow
) : View.OnClickListener {

    override fun onClick(view: View) {
        presenter.navigator.showLoading()
    }

}
