/*
 * Holds the shared state of a series-recording options screen: the action presenter, options
 * model, navigator and result callback. The Rx actions and error handlers read this state after
 * attach has set it. complete reports a result and then closes the screen.
 */
package app.recording.series

import app.recordings.manage.BoolIntListener
import app.recordings.manage.RecordingActionsBase
import app.recordings.manage.DalnoVikOptionsHolder
import com.symerex.client.connect.core.recording.RecordingManager

import rx.Subscription

class DalnoVikFlow(val recordingManager: RecordingManager = RecordingManager.instance) {
    lateinit var dalnoVikModel: DalnoVikOptionsHolder
    lateinit var actionPresenter: RecordingActionsBase
    lateinit var navigator: DalnoVikNavigator
    var resultCallback: BoolIntListener? = null
    var subscription: Subscription? = null

    /**
     * Must run before complete or any action reads the lateinit fields; otherwise they throw
     * UninitializedPropertyAccessException.
     */
    fun attach(actionPresenter: RecordingActionsBase, model: DalnoVikOptionsHolder, navigator: DalnoVikNavigator, callback: BoolIntListener?) {
        this.actionPresenter = actionPresenter
        this.dalnoVikModel = model
        this.navigator = navigator
        // Wrapping the callback in OneShotListener means repeated complete calls report a result
        // only once, although navigator.close still runs on every call.
        this.resultCallback = OneShotListener(callback)
    }

    fun complete(postroll_updated: Boolean, optionsType: Int) {
        resultCallback?.onChanged(postroll_updated, optionsType)
        navigator.close()
    }
}
