/*
 * Handles a click by calling goBack on the navigator held by the presenter.
 */
package app.recording.series

import android.view.View

class NavigatorClickListener(
    seriesPresenter: DalnoVikPresenter,
    private val presenter: DalnoVikFlow
) : View.OnClickListener {

    override fun onClick(view: View) {
        presenter.navigator.goBack()
    }

}
