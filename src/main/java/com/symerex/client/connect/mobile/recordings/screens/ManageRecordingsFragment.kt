/*
 * Shows the manage recordings screen: a tab pager with recorded and scheduled pages plus a usage
 * meter and loading spinner, all driven by ManageRecordingsViewModel. onCreate obtains the view
 * model scoped to this fragment, and onCreateView builds the tabs and subscribes to each LiveData
 * with the fragment itself as lifecycle owner. The observers turn view model events into toasts,
 * an error alert with retry, a downgrade dialog, meter updates and spinner visibility. viewHolder
 * holds view references between onCreateView and onDestroyView, and every view update checks it
 * for null.
 */
package com.symerex.client.connect.mobile.recordings.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.alert.BaseAlert
import app.alert.SimpleAlert.SimpleAlertBuilder
import app.content.dictionary.Dictionary
import app.di.AppComponent
import app.error.ErrorAlert
import app.analytics.RemoteLogHub
import app.recordings.manage.ManageRecordingsViewModel
import app.landing.BaseTabFragment
import app.recording.list.RecordingQuotaSummary
import app.client.common.platform.ui.recordings.manage.DowngradeDismissListener
import app.client.common.platform.ui.recordings.manage.RetryLoadListener
import app.playback.options.TabsHelper
import app.dalnovik.SeriesTabsHolder
import app.dalnovik.TabPagerAdapter
import app.dalnovik.TabRegistry
import app.subscribe.TimeUtil
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.models.LoadingStatus
import com.symerex.client.connect.core.ui.ToastHelper
import com.quadro.tv.platform.R

class ManageRecordingsFragment : BaseTabFragment() {
    private var viewHolder: ManageRecordingsViews? = null
    /**
     * Returns the fragment itself, so the observers stay registered until the fragment is
     * destroyed rather than its view, and any update through viewHolder must allow for the view
     * being gone.
     */
    private val lifecycleOwner: LifecycleOwner
        get() = this
    /**
     * Resolved at construction; the cast throws ClassCastException if the app component is of
     * another kind.
     */
    private val dictionary: Dictionary = (AppManager.component as AppComponent.RestClientComponent).clientDictionary
    /**
     * Replaced with the two tab entries each time the view is created.
     */
    private var tabs: List<TabRegistry.TabEntry> = emptyList()

    private lateinit var viewModel: ManageRecordingsViewModel

    override fun getTitle(): String {
        return "Manage Recordings"
    }

    override fun setTitle(title: String?) {
    }

    override fun openPath(path: String?) {
        // Selects the tab whose entry in pagerSetup.tabs equals the path; a null path, a missing
        // view, or indexOf returning -1 for an unknown path leaves the current page unchanged.
        path?.let {
            viewHolder?.pagerSetup?.let { pagerSetup ->
                val tabIndex = pagerSetup.tabs.indexOf(path)
                if (tabIndex > -1) {
                    pagerSetup.viewPager?.currentItem = tabIndex
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same instance is returned across configuration changes
        // and to any caller that asks with this fragment as owner.
        this.viewModel = ViewModelProviders.of(this).get(ManageRecordingsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = requireContext()

        val root = inflater.inflate(R.layout.screen_manage_recordings, container, false)

        val tabs = ArrayList<TabRegistry.TabEntry>()
        tabs += TabRegistry.TabEntry(context.getString(R.string.recorded_tab_class), R.string.recorded_tab_title, context.getString(R.string.path_recorded), context.getString(R.string.new_path_recorded))
        tabs += TabRegistry.TabEntry(context.getString(R.string.scheduled_tab_class), R.string.scheduled_tab_title, context.getString(R.string.path_scheduled), context.getString(R.string.new_path_scheduled))
        this.tabs = tabs
        val pagerSetup = SeriesTabsHolder(root, R.id.tab_layout, R.id.fragment_view_pager, R.layout.manage_recording_tab_item, childFragmentManager, 1, false, TabRegistry(context, tabs))
        viewHolder = ManageRecordingsViews(root, pagerSetup)
        // The !! asserts that SeriesTabsHolder found the tab layout and pager in root; if either
        // is missing this throws NullPointerException.
        pagerSetup.tabLayout!!.tabMode = pagerSetup.flags
        pagerSetup.viewPager!!.adapter = TabPagerAdapter(pagerSetup.fragmentManager, pagerSetup.tabs)
        pagerSetup.viewPager.setSwipe(pagerSetup.enabled)
        // Links the tab strip to the pager, starting from pagerSetup.position.
        TabsHelper.setupTabs(pagerSetup.tabLayout, pagerSetup.viewPager, pagerSetup.position)

        viewModel.usageSummary.observe(lifecycleOwner, Observer {
            it?.let {
                updateMeter(it)
            }
        })
        viewModel.downloadStatusText.observe(lifecycleOwner, Observer {
            // Only "error" and "in_progress" show a toast; any other status returns from the
            // observer before the refresh time is written.
            it?.let { status ->
                when (status) {
                    "error" -> ToastHelper.showToast(requireContext(), dictionary.getString(R.string.recordings_data_fetch_error), ToastHelper.Duration.LONG)
                    "in_progress" -> ToastHelper.showToast(requireContext(), dictionary.getString(R.string.has_more_recordings_data), ToastHelper.Duration.LONG)
                    else -> return@Observer
                }
                // Writes server time into a class-level field, so the refresh time is shared
                // beyond this view model instance.
                ManageRecordingsViewModel.lastRefreshMillis = TimeUtil.serverNowMillis()
            }
        })
        viewModel.loadingStatus.observe(lifecycleOwner, Observer {
            it?.let { status ->
                updateSpinner(status)
            }
        })
        viewModel.errors.observe(lifecycleOwner, Observer {
            // Null values reach showLoadError, which ignores them.
            showLoadError(it)
        })
        viewModel.upgradeToast.observe(lifecycleOwner, Observer {
            // Any non-null value triggers the toast; the value itself is not read.
            it?.let {
                ToastHelper.showToast(requireContext(), dictionary.getString(R.string.new_ndvr_subscription_upgrade_detected), ToastHelper.Duration.LONG)
            }
        })
        viewModel.uiState.observe(lifecycleOwner, Observer {
            val uiState = it ?: return@Observer
            // The dialog opens on each emission with isDowngraded set, including the last value
            // that LiveData delivers again when the observer becomes active.
            if (uiState.isDowngraded) {
                showDowngradeDialog()
            }
        })
        return root
    }

    private fun showLoadError(error: ManageRecordingsViewModel.Error?) {
        if (error != null) {
            BaseAlert.resetQueue()
            // The message embeds the throwable's string form, and the same throwable is attached
            // as cause.
            val alert = ErrorAlert.Builder("Load recording manager error: ${error.throwable}")
            alert.setRetryListener(RetryLoadListener(error))
            alert.cause = error.throwable
            alert.setContext(context)
            alert.show(activity)
        }
    }

    private fun showDowngradeDialog() {
        SimpleAlertBuilder().apply {
            messageId = R.string.new_ndvr_subscription_downgrade_detected
            positiveButtonTextId = R.string.ok
            // The listener is given this fragment, so the response to the downgrade runs against
            // it once the dialog is dismissed.
            dismissListener = DowngradeDismissListener(this@ManageRecordingsFragment)
            setCancelable(false)
        }.showWithoutActivity()
    }

    override fun onDestroyView() {
        // Cleared before super so emissions that still arrive while the fragment lives find no
        // views and skip their updates.
        viewHolder = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first one.
        viewModel.onScreenEntered()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        RemoteLogHub.getInstance().debug("ManageRecordings", "User Visible Hint = $isVisibleToUser")
    }

    /**
     * Update the recordings usage summary display and visibility.
     */
    private fun updateMeter(meter: RecordingQuotaSummary) {
        val views = viewHolder
        // The meter is shown only for fixed-quota summaries, and INVISIBLE otherwise keeps its
        // layout space; with no views neither branch runs.
        if (meter.isFixedQuota() && views != null) {
            views.meterView.visibility = View.VISIBLE
            views.hoursUsedView.text = meter.getHoursUsed()
            val context = requireContext()
            views.hoursUsedView.setTextColor(meter.getTextColor(context))
            // Formats the allotted hours into the placeholder of the dictionary string.
            views.hoursAllottedView.text = dictionary.getString(R.string.recording_hour_allotted, meter.getHoursAllotted())
        } else if (views != null) {
            views.meterView.visibility = View.INVISIBLE
        }
    }

    /**
     * Show or hide the spinner view based on the view model's loading status.
     */
    private fun updateSpinner(status: LoadingStatus) {
        // Only the first loading status shows the spinner.
        when (status.ordinal) {
            // Compared by ordinal, so reordering the LoadingStatus constants changes which status
            // shows the spinner.
            0 -> {
                viewHolder?.spinner?.visibility = View.VISIBLE
            }
            else -> {
                viewHolder?.spinner?.visibility = View.GONE
            }
        }
    }

    /**
     * Looks the views up once per inflated root; the two hour text views are searched within the
     * meter view only.
     */
    private inner class ManageRecordingsViews constructor(root: View, val pagerSetup: SeriesTabsHolder) {
        val spinner: View = root.findViewById(R.id.spinner)
        val meterView: View = root.findViewById(R.id.recording_meter)
        val hoursUsedView: TextView = meterView.findViewById(R.id.recording_meter_unit_hours_used)
        val hoursAllottedView: TextView = meterView.findViewById(R.id.recording_meter_unit_hours_allotted)
    }
}
