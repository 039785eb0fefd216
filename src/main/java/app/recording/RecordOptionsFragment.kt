/*
 * Hosts the series-recording option screens in one child container and wires them all to a single
 * DalnoVikFlow presenter. On view creation it attaches the presenter and loads the options on an
 * IO thread. On success it keeps the options and opens the first screen; on failure it logs and
 * shows an error dialog that closes the screen. In the inner navigator, showError opens channel
 * selection, showLoading the series options and goBack the post-roll choice, each replacing the
 * current child.
 */
package app.recording

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.analytics.RemoteLogHub
import app.animation.UiFlowNavigator
import app.recording.list.seriesoptions.ChannelSelectionFragment
import app.recording.list.seriesoptions.PostRollFragment
import app.recording.list.seriesoptions.SeriesOptionsFragment
import app.recording.series.DalnoVikFlow
import app.recording.series.DalnoVikNavigator
import app.recordings.manage.BoolIntListener
import app.recordings.manage.DalnoVikOptionsHolder
import app.recordings.manage.PostRollModel
import app.recordings.manage.RecordingActionPresenter as RecordingErrorDialog
import app.tv.mainmenu.BaseFragment
import app.util.concatThrowable
import com.quadro.tv.platform.R
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.recording.seriesoptions.DalnoVikOptions
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * TV screen for the options of a series recording: channel selection, then the series options and
 * the post-roll choice, all shown in one child container. It is the TV counterpart of
 * DalnoVikDialog. optionsModel must be set before the view is created.
 */
class RecordOptionsFragment : BaseFragment() {
    @JvmField
    var uiActionModel: BoolIntListener? = null
    @JvmField
    var optionsModel: DalnoVikOptionsHolder? = null

    val presenter: DalnoVikFlow = DalnoVikFlow()
    var navigator: DalnoVikNavigator = SeriesNavigator()
    /**
     * This is set only when loading succeeds, so calling showLoading or goBack before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var options: DalnoVikOptions
    /**
     * Kept so that onDestroy can cancel a load that is still running.
     */
    var loadSubscription: Subscription? = null

    override val screenName: String
        get() = "Series Recording Options"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fails fast when the caller did not set optionsModel before the view was created.
        val model = optionsModel ?: throw IllegalStateException("No series recording options model set")
        val actionPresenter = RecordingActionPresenter(requireContext(), uiFragmentInterface, controller)
        // The presenter is attached before loading starts, so every child screen shown later finds
        // it ready.
        presenter.attach(actionPresenter, model, navigator, uiActionModel)
        loadSubscription = model.loadOptions()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // observeOn delivers this callback on the main thread, which lets it start
                // fragment transactions.
                options = model.options
                // The first screen is channel selection.
                navigator.showError()
            }, { throwable ->
                RemoteLogHub.getInstance().log("DalnoVikOptions", LogLevel.ERROR, concatThrowable("Failed to Load Series Recording Options Model: ", throwable))
                // The dialog's callback closes the whole screen through the navigator, not just
                // the dialog.
                RecordingErrorDialog(throwable, null, { navigator.close() }, actionPresenter.dictionary).handleError()
            })
    }

    override fun onKeyUp(event: KeyEvent): Boolean {
        // Back from the options or post-roll screen returns to channel selection; back from
        // channel selection leaves the screen.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            val fragment = childFragmentManager.findFragmentById(R.id.fragment_container)
            // A null child means loading has not finished yet. Back then falls through to the base
            // handling, so it can leave the screen during loading.
            if (fragment != null && fragment !is ChannelSelectionFragment) {
                navigator.showError()
                return true
            }
        }
        return super.onKeyUp(event)
    }

    override fun onDestroy() {
        // Cancels a pending load so that its callbacks cannot touch the destroyed fragment.
        loadSubscription?.unsubscribe()
        // Leaving without saving reports (false, 0), as DalnoVikDialog does on dismiss.
        if (presenter.subscription == null) {
            presenter.resultCallback?.onChanged(false, 0)
        }
        super.onDestroy()
    }

    inner class SeriesNavigator : DalnoVikNavigator {
        override fun showLoading() {
            val fragment = SeriesOptionsFragment()
            fragment.options = options
            fragment.presenter = presenter
            showFragment(fragment)
        }

        override fun showError() {
            val fragment = ChannelSelectionFragment()
            // optionsModel was checked in onViewCreated; a call made before that throws here.
            fragment.model = optionsModel!!
            fragment.presenter = presenter
            showFragment(fragment)
        }

        /**
         * The cast throws ClassCastException if uiFragmentInterface is not a UiFlowNavigator.
         */
        override fun close() {
            (uiFragmentInterface as UiFlowNavigator).doPop(true)
        }

        override fun goBack() {
            val fragment = PostRollFragment()
            val existingOptions = options.existingOptions
            // The offered post-roll comes from the loaded options, which must hold options or this
            // throws. The current post-roll is 0 when there are no existing options.
            fragment.model = PostRollModel(options.options!!.postRoll, if (existingOptions != null) existingOptions.postRoll else 0)
            fragment.options = options
            // Passes this navigator on, so the post-roll screen can call back into it.
            fragment.navigator = this
            showFragment(fragment)
        }

        fun showFragment(fragment: Fragment) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, fragment, null)
            // commit() schedules the transaction, so the child is replaced when the transaction
            // runs, not when the call returns.
            transaction.commit()
        }
    }
}
