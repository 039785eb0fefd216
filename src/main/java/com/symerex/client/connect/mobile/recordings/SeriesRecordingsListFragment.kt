/*
 * Shows the recorded or scheduled episodes of one series and the menu actions for that series. The
 * reference id and the scheduled flag come from the fragment arguments, and the views, adapter,
 * presenter and action handler are set up in onViewCreated. loadRecordings builds a fresh
 * DalnoVikModel, hands it to the presenter and subscribes to a refresh. The presenter then calls
 * back through the RecordingsView methods: showItems, showTitle, setLoading and showError. Row
 * taps come back through onAction, and menu and dialog actions share refreshAction, which either
 * reloads the list or closes the activity.
 */
package com.symerex.client.connect.mobile.recordings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import rx.android.schedulers.AndroidSchedulers

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.mobile.details.seriesepisode.BaseDetailsFragment
import com.symerex.client.rest.diagnosticCode
import com.quadro.tv.platform.R

import app.recordings.manage.BoolIntListener
import app.recordings.manage.RecordingActionHandler
import app.recordings.manage.DalnoVikModel
import app.alert.ErrorAlert
import app.error.code.ErrorCodeBuilder
import app.content2.MovieLoader
import app.di.AppComponent
import app.base.AppStrings
import app.deeplink2.ActivityLauncher
import app.deeplink2.DeepLinkUrls
import app.content.dictionary.Dictionary
import app.module.child.DefaultModuleAdapter
import app.module.child.ItemBinder
import app.module.child.PresenterItem
import d.a.a.a.c.playback.PlaybackFlowController
import app.recording.list.ActivityRecordingHandler
import app.recording.list.RecordingActionsDialog
import app.recording.list.RecordingEpisodeDelegate
import app.recording.list.RecordingsView
import app.lib.shared.common.core.recordings.SeriesRecordingsListPresenter
import app.lib.shared.common.core.recordings.SuccessAction
import app.lib.shared.common.core.recordings.ErrorAction

import java.util.ArrayList

import rx.schedulers.Schedulers

/**
 * Serves as the RecordingsView driven by SeriesRecordingsListPresenter and as the ItemBinder
 * callback for each episode row's delegate.
 */
class SeriesRecordingsListFragment : BaseDetailsFragment(), RecordingsView, ItemBinder {
    private lateinit var noResultsTextView: TextView

    private lateinit var seriesEpisodeCountAndHoursText: TextView

    /**
     * Read from the arguments in onCreateView and passed to the presenter and every row delegate,
     * so it must be set before onViewCreated runs.
     */
    private var isScheduledRecording = false
    /**
     * Set by setLoading and cleared once onCreateOptionsMenu has inflated the menu, so the menu is
     * only built after the presenter has reported a state.
     */
    private var optionsMenuPending = false
    private var isDalnoVik = false
    /**
     * Must be set from the arguments before loadRecordings runs, since reading an unset lateinit
     * throws.
     */
    private lateinit var refId: String

    private lateinit var seriesRecordingsListPresenter: SeriesRecordingsListPresenter
    private lateinit var model: DalnoVikModel
    private lateinit var recordingActionHandler: RecordingActionHandler

    private lateinit var modules: MutableList<PresenterItem<*, *>>
    private lateinit var moduleAdapter: DefaultModuleAdapter<*>

    override fun getTitle(): String =
        "Manage Recordings/TV/Detail Page"

    /**
     * Shared by the menu and the row dialog. When an action fails, nothing happens. When it
     * succeeds with error code 6 on a scheduled list, the activity closes. Any other success
     * reloads the list.
     */
    private val refreshAction: BoolIntListener = object : BoolIntListener {
        override fun onChanged(success: Boolean, errorCode: Int) {
            if (success) {
                if (errorCode == 6 && isScheduledRecording) {
                    requireActivity().finish()
                } else {
                    loadRecordings()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (optionsMenuPending) {
            inflater.inflate(R.menu.menu_recording_options, menu)
            // If isDalnoVik is true, only start_series_recording is hidden. Otherwise
            // recording_options and cancel_series_recording are hidden and start stays visible.
            if (isDalnoVik) menu.findItem(R.id.start_series_recording).isVisible =
                false else {
                menu.findItem(R.id.recording_options).isVisible = false
                menu.findItem(R.id.cancel_series_recording).isVisible = false
            }
            val adapter = detailsRecycler.adapter
            val count = adapter?.itemCount ?: 0
            // Delete all is shown only for recorded, not scheduled, lists that have at least one
            // row. For example, an empty list or no adapter gives count 0 and the item keeps
            // whatever visibility the menu resource gives it.
            if (!isScheduledRecording && count > 0) menu.findItem(R.id.delete_all_recordings).isVisible =
                true
            optionsMenuPending = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val args = arguments
        if (args != null) {
            // The !! makes a missing ref_id throw here. ref_type is also required but is not
            // stored.
            refId = args.getString("ref_id")!!
            val refType = args.getString("ref_type")!!
        }

        if (args != null) {
            isScheduledRecording = args.getBoolean("is_scheduled_recording", false)
        }

        return inflater.inflate(R.layout.series_recordings_list_layout, container, false)
    }

    override fun onDestroyView() {
        // Cancels both the pending refresh and the pending load and clears them, so no result
        // reaches views that are being destroyed.
        val presenter = seriesRecordingsListPresenter
        presenter.refreshSubscription?.unsubscribe()
        presenter.refreshSubscription = null
        presenter.loadSubscription?.unsubscribe()
        presenter.loadSubscription = null
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Goes to the manage recordings deep link with CLEAR_TOP, so an existing instance
                // of that screen is brought forward and the activities above it are removed,
                // rather than a new one being stacked.
                val path = DeepLinkUrls.pathWithOptionalParam(
                    DeepLinkUrls.getStringById(AppStrings.path_manage_recordings),
                    null
                )
                ActivityLauncher.startUriWithFlags(requireActivity(), path, Intent.FLAG_ACTIVITY_CLEAR_TOP)
                return true
            }

            R.id.start_series_recording, R.id.recording_options -> {
                // The start and options items both go through the handler's presenter with the
                // series from the current model, which is replaced on every loadRecordings.
                recordingActionHandler.getPresenter().recordContent(model.series, refreshAction)
                return true
            }

            R.id.cancel_series_recording -> {
                val series = model.series
                // If no series has been loaded yet, nothing is sent, but the item still counts as
                // handled.
                if (series != null) {
                    recordingActionHandler.recordWithChannelNames(
                        series,
                        false,
                        refreshAction
                    )
                }
                return true
            }

            R.id.delete_all_recordings -> {
                // Unlike refreshAction, a successful delete-all always closes the activity instead
                // of reloading.
                recordingActionHandler.confirmDeleteRecordings(
                    model,
                    object : BoolIntListener {
                        override fun onChanged(success: Boolean, errorCode: Int) {
                            if (success) {
                                requireActivity().finish()
                            }
                        }
                    }
                )
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        applyActionBarTitle("")
        // The views, adapter, presenter and handler are all assigned before super.onViewCreated,
        // so they already exist when that call runs.
        detailsRecycler = view.findViewById(R.id.details_recycler_view)
        spinner = view.findViewById(R.id.details_spinner)
        spinner.visibility = View.VISIBLE
        val layoutManager = LinearLayoutManager(
            activity,
            RecyclerView.VERTICAL,
            false
        )
        val listView = detailsRecycler
        listView.layoutManager = layoutManager

        // modules is the adapter's backing list. showItems changes it in place and then notifies
        // the adapter, so the same instance must stay in use.
        modules = ArrayList<PresenterItem<*, *>>()
        moduleAdapter = DefaultModuleAdapter<PresenterItem<*, *>>(modules, activity)
        detailsRecycler.adapter = moduleAdapter

        noResultsTextView = view.findViewById(R.id.recording_no_result)
        seriesEpisodeCountAndHoursText = view.findViewById(R.id.series_episode_count_and_hours)
        seriesRecordingsListPresenter = SeriesRecordingsListPresenter(isScheduledRecording, this)

        recordingActionHandler = ActivityRecordingHandler(requireActivity(), this)

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Stores the flag for the menu and asks for a rebuild. onCreateOptionsMenu then applies it
     * once and clears optionsMenuPending.
     */
    override fun setLoading(isLoading: Boolean) {
        optionsMenuPending = true
        isDalnoVik = isLoading
        requireActivity().invalidateOptionsMenu()
    }

    override fun showItems(items: List<ContentData?>?) {
        hideProgress()
        // Reads model.seriesTitle, so it relies on loadRecordings having set model before the
        // presenter reports items.
        applyActionBarTitle(
            Dictionary.getInstance().getString(
                if (isScheduledRecording) R.string.series_scheduled_recording_details_title
                else R.string.series_recording_details_title,
                model.seriesTitle
            )
        )

        // A null list leaves the rows unchanged. An empty list clears the rows and shows the empty
        // message with the series title filled in.
        if (items != null) {
            modules.clear()
            if (items.isEmpty()) {
                val dictionary = Dictionary.getInstance()
                val emptyStateMessage = dictionary.getString(
                    R.string.recorded_episode_empty_state_message,
                    ImmutableMap.of("{SERIES_TITLE}", model.seriesTitle)
                )
                noResultsTextView.text = emptyStateMessage
                noResultsTextView.visibility = View.VISIBLE
                seriesEpisodeCountAndHoursText.visibility = View.GONE
            } else {
                // Each item gets its own loader and delegate, with this fragment as callback, so
                // taps reach onAction. A null element throws at the !!.
                for (item in items) {
                    val loader = MovieLoader(item!!)
                    val delegate = RecordingEpisodeDelegate(isScheduledRecording)
                    delegate.callback = this
                    modules.add(PresenterItem(loader, delegate))
                }
            }
            moduleAdapter.notifyDataSetChanged()
        }
    }

    override fun showError(error: Throwable?) {
        val alertBuilder: ErrorAlert.ErrorAlertBuilder

        if (error != null) {
            // When the error carries a diagnostic code, it is parsed as an HTTP status into a
            // NET-prefixed code shown as extra text, so it must be numeric or toInt throws. A null
            // error falls back to a generic data error alert.
            val statusString = diagnosticCode(error)
            val code = if (statusString != null) {
                val codeBuilder = ErrorCodeBuilder("NET")
                codeBuilder.httpStatus = statusString.toInt()
                codeBuilder.withError(error)
                codeBuilder.build()
            } else null
            alertBuilder = ErrorAlert.ErrorAlertBuilder(error)
                .setExtraText(code)
        } else {
            alertBuilder = ErrorAlert.ErrorAlertBuilder(ErrorType.DATA_ERROR)
        }

        alertBuilder.show(activity)
    }

    /**
     * The title argument is ignored and the call only reloads the recordings.
     */
    override fun setTitle(title: String) {
        loadRecordings()
    }

    /**
     * The presenter's text goes into the count line and is also set as its content description for
     * accessibility.
     */
    override fun showTitle(title: String) {
        seriesEpisodeCountAndHoursText.visibility = View.VISIBLE
        seriesEpisodeCountAndHoursText.text = title
        seriesEpisodeCountAndHoursText.contentDescription = title
    }

    /**
     * arg is cast to ContentData for both handled types, so any other argument type throws. Action
     * 5 starts playback of that item. Action 2 opens the actions sheet bound to refreshAction, so
     * a completed action reloads or closes the list. Other types are ignored.
     */
    override fun onAction(actionType: Int, arg: Any?) {
        when (actionType) {
            5 -> {
                val item = arg as ContentData
                PlaybackFlowController.startPlayback(
                    activity, item, true
                )
            }

            2 -> {
                val item = arg as ContentData
                val bottomDialogFragment = RecordingActionsDialog()
                bottomDialogFragment.bind(item, recordingActionHandler, refreshAction)

                bottomDialogFragment.show(
                    requireActivity().supportFragmentManager,
                    "actions_bottom_dialog_fragment"
                )
            }
        }
    }

    fun onDataCleared() {
        // Do nothing
    }

    override fun loadData() = loadRecordings()

    fun loadRecordings() {
        // Hides any earlier empty message before reloading. A new model is built from refId and
        // the app's REST component each time, so no state carries over from the last load.
        noResultsTextView.visibility = View.GONE
        val rootComponent = AppManager.component as AppComponent.RestClientComponent
        val tmpModel = DalnoVikModel(
            refId,
            rootComponent.guideRepository,
            rootComponent.guideApiProvider.get(),
            rootComponent.recordingManager,
            rootComponent.clientDictionary
        )

        model = tmpModel
        seriesRecordingsListPresenter.model = tmpModel
        val presenter = seriesRecordingsListPresenter
        // Clears the presenter's disposables and cancels any load in flight before starting a new
        // one, so an older result cannot land after a newer one.
        presenter.disposables.clear()
        val load = presenter.loadSubscription
        load?.unsubscribe()
        presenter.loadSubscription = null

        // Scheduled lists refresh episodes and recorded lists refresh recordings. For example,
        // with is_scheduled_recording true the presenter's isScheduled picks refreshEpisodes.
        val completable =
            if (presenter.isScheduled) presenter.model.refreshEpisodes() else presenter.model.refreshRecordings()

        // The work runs on the io scheduler and results come back on the main thread.
        // SuccessAction and ErrorAction hand the outcome to the presenter, which then updates this
        // view.
        presenter.loadSubscription = completable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SuccessAction(presenter), ErrorAction(presenter))
    }
}
