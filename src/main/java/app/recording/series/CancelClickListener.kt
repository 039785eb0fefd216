/*
 * Handles a click by calling close on the navigator held by the presenter.
 */
package app.recording.series

import android.view.View

class CancelClickListener(
    seriesPresenter: DalnoVikPresenter,
    private val presenter: DalnoVikFlow
) : View.OnClickListener {

    override fun onClick(view: View) {
        presenter.navigator.close()
    }

}
