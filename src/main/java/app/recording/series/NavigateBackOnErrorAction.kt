/*
 * Rx error action that only asks the flow's navigator to show an error and ignores the throwable.
 */
package app.recording.series

import rx.functions.Action1

class NavigateBackOnErrorAction(private val flow: DalnoVikFlow) : Action1<Throwable> {
    override fun call(t: Throwable) {
        flow.navigator.showError()
    }
}
