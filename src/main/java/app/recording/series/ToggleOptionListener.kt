/*
 * Handles a click by flipping allowReruns on the presenter model's options, then calling refresh
 * on the same presenter.
 */
package app.recording.series

import android.view.View

class ToggleOptionListener(
    private val m: DalnoVikPresenter,
    presenter: DalnoVikFlow
) : View.OnClickListener {

    override fun onClick(view: View) {
        val sm = m.model
        val category = sm.options.options
        category.allowReruns = !category.allowReruns
        m.refresh()
    }

}
