package com.symerex.client.connect.mobile.recordings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.symerex.client.connect.core.log.event.EventConstants
import com.quadro.tv.platform.R
import app.alert.ErrorAlert
import app.analytics.RemoteLogHub
import app.base.BaseActivity as CoreActivity
import app.base.BaseActivity
import app.track.model.StringUtils

class SeriesRecordingsListActivity : BaseActivity() {

    /**
     * This activity supplies no error-dismiss listener.
     */
    override fun getOnErrorListener(): ErrorAlert.ErrorDismissListener? {
        return null
    }

    override fun logScreenView() {
        // The list fragment reports its own screen name.
    }

    /**
     * Shows the up button; the fragment handles it and sets the title.
     */
    private fun initActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    lateinit var seriesRecordingsListFragment: SeriesRecordingsListFragment

    /**
     * These stay null unless a deep link with enough path segments started this activity.
     */
    var refId: String? = null
    var refType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_fragment_container)

        // Extract refid and refType from deep link, if this activity is called from a deep link.
        intent.data?.let { deepLinkData ->
            var pathSegments = deepLinkData.pathSegments
            // Segments are normalised before counting, so the size checks below apply to the
            // normalised list.
            pathSegments = StringUtils.normalizeSegments(pathSegments)

            if (!pathSegments.isEmpty()) {
                // At least three segments are needed. For segments [x, type, id], refType is
                // "type" and refId is "id". With one or two segments, an error is logged and both
                // stay null.
                if (pathSegments.size > 2) {
                    // refId and refType are expected to be the last two path segments.
                    refId = pathSegments[pathSegments.size - 1]
                    refType = pathSegments[pathSegments.size - 2]
                } else {
                    RemoteLogHub.getInstance().log(CoreActivity.TAG, EventConstants.LogLevel.ERROR,
                            "Expected refType in path, but deeplink has only ${pathSegments.size}arguments.")
                }
            }
        }

        initActionBar()

        seriesRecordingsListFragment = SeriesRecordingsListFragment().apply {
            arguments = Bundle().apply {
                putString("ref_id", refId)
                putString("ref_type", refType)
                // The flag is true only when the deep link has the query parameter and its value
                // reads as true. With no deep link or no parameter, it is false.
                val is_scheduled_recording =  intent?.data?.let { deepLinkData ->
                    deepLinkData.queryParameterNames.contains("isScheduledRecording") && deepLinkData.getBooleanQueryParameter("isScheduledRecording", false)
                }?: false

                putBoolean("is_scheduled_recording", is_scheduled_recording)
            }
        }

        // The fragment is added only after the deep link has been parsed, so its arguments carry
        // the extracted ids.
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.fragment_container, seriesRecordingsListFragment)
        ft.commit()

        //  Register BroadcastReceiver for closing series list
        LocalBroadcastManager.getInstance(this).registerReceiver(
                CloseReceiver(), IntentFilter("com.symerex.mobiconnect.CLOSE_SERIES_RECORDING_LIST"))

    }

    /**
     * Reloads the recordings list when a UI refresh is requested.
     */
    public override fun refreshUI(broadcastAction: String?) {
        // Only the refresh action reloads the list. Any other action is ignored.
        when (broadcastAction) {
            "com.symerex.mobiconnect.REFRESH_UI" -> seriesRecordingsListFragment.loadRecordings()
        }
    }

    /**
     * Closes the series list when the close broadcast is received.
     */
    inner class CloseReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any broadcast carrying the close action finishes this activity.
            finish()
        }
    }

}
