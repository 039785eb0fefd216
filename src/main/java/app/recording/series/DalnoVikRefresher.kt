/*
 * Action that reruns the view's button update each time it runs.
 */
package app.recording.series

import app.recordings.manage.Action

class DalnoVikRefresher(private val view: DalnoVikView) : Action {

    override fun run() {
        view.updateButtons()
    }

}
