/*
 * Full-screen dialog that hosts a chain of child fragments for series recording options. Once the
 * view exists, it attaches the shared DalnoVikFlow to the action presenter, the options holder,
 * the navigator and the listener. It then loads options on an io thread and handles the result on
 * the main thread. On success it stores the options and shows ChannelSelectionFragment; on failure
 * it logs remotely and opens an error dialog that can close this one.
 */
package app.dalnovik

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.analytics.RemoteLogHub
import app.recording.list.seriesoptions.ChannelSelectionFragment
import app.recording.list.seriesoptions.PostRollFragment
import app.recording.list.seriesoptions.SeriesOptionsFragment
import app.recording.series.DalnoVikFlow
import app.recording.series.DalnoVikNavigator
import app.recordings.manage.BoolIntListener
import app.recordings.manage.PostRollModel
import app.recordings.manage.RecordingActionsBase
import app.recordings.manage.RecordingActionPresenter as RecordingErrorDialog
import app.recordings.manage.DalnoVikOptionsHolder
import app.util.concatThrowable
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.recording.seriesoptions.DalnoVikOptions
import com.quadro.tv.platform.R
import androidx.fragment.app.DialogFragment
import rx.android.schedulers.AndroidSchedulers
import androidx.fragment.app.FragmentTransaction
import rx.schedulers.Schedulers

class DalnoVikDialog : DialogFragment() {
    val presenter: DalnoVikFlow = DalnoVikFlow()
    /**
     * This can be replaced, but it is handed to the presenter in onViewCreated, so a different
     * navigator must be set before the view is created.
     */
    var navigator: DalnoVikNavigator = SeriesNavigator()
    var seriesPresenter: BoolIntListener? = null
    lateinit var dalnoVikModel: DalnoVikOptionsHolder
    lateinit var optionsModel: DalnoVikOptions
    lateinit var actionPresenter: RecordingActionsBase

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = getActivity() ?: throw IllegalStateException("No activity available!")
        return object : Dialog(activity, getTheme()) {
            override fun dismiss() {
                super.dismiss()
                // A dismiss while the flow holds no subscription reports (false, 0) to the result
                // callback, so its listener still gets a result when the dialog closes that way.
                if (presenter.subscription == null) {
                    presenter.resultCallback?.onChanged(false, 0)
                }
            }

            override fun onBackPressed() {
                // The fragment found in the container decides what back does. On
                // ChannelSelectionFragment, or with nothing shown, back cancels the dialog; on any
                // other fragment it returns to channel selection via navigator.showError().
                val fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container)
                if (fragment is ChannelSelectionFragment) {
                    cancel()
                } else if (fragment != null) {
                    navigator.showError()
                } else {
                    cancel()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // dalnoVikModel and actionPresenter are lateinit and must be assigned before the
        // view is created, or this throws UninitializedPropertyAccessException.
        presenter.attach(actionPresenter, dalnoVikModel, navigator, seriesPresenter)
        dalnoVikModel.loadOptions()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : rx.functions.Action0 {
                override fun call() {
                    // optionsModel is first assigned here. showLoading and goBack read it, so they
                    // only work after this completion; called earlier they throw
                    // UninitializedPropertyAccessException.
                    optionsModel = dalnoVikModel.options
                    navigator.showError()
                }
            }, object : rx.functions.Action1<Throwable> {
                override fun call(throwable: Throwable) {
                    RemoteLogHub.getInstance().log("DalnoVikOptions", LogLevel.ERROR, concatThrowable("Failed to Load Series Recording Options Model: ", throwable))
                    // The DismissAction passed here lets the error dialog close this dialog.
                    RecordingErrorDialog(throwable, null, DismissAction(this@DalnoVikDialog), actionPresenter.dictionary).handleError()
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each navigation method builds a new fragment, wires it to the shared options or flow, and
     * adds it to the container; close dismisses the dialog.
     */
    inner class SeriesNavigator : DalnoVikNavigator {
        override fun showLoading() {
            val fragment = SeriesOptionsFragment()
            fragment.options = optionsModel
            fragment.presenter = presenter
            showFragment(fragment)
        }

        override fun showError() {
            val fragment = ChannelSelectionFragment()
            fragment.model = dalnoVikModel
            fragment.presenter = presenter
            showFragment(fragment)
        }

        override fun close() {
            dismiss()
        }

        override fun goBack() {
            val fragment = PostRollFragment()
            val existingOptions = optionsModel.existingOptions
            // options must be non-null here or this throws NullPointerException. The second value
            // falls back to 0 when there are no existing options, e.g. postRoll 30 with none
            // existing gives PostRollModel(30, 0).
            fragment.model = PostRollModel(optionsModel.options!!.postRoll, if (existingOptions != null) existingOptions.postRoll else 0)
            fragment.options = optionsModel
            fragment.navigator = this
            showFragment(fragment)
        }

        fun showFragment(fragment: Fragment) {
            val transaction: FragmentTransaction = getChildFragmentManager().beginTransaction()
            // This uses add rather than replace and makes no back-stack entry, so every call
            // stacks one more fragment in the container, and findFragmentById then returns the
            // newest one.
            transaction.add(R.id.fragment_container, fragment, null)
            transaction.commit()
        }
    }
}
