/*
 * Hosts a movie recording details fragment. onCreate passes the inherited refId under "mRefId" and
 * adds the fragment to the container. It then initializes the views and hides loading. A
 * REFRESH_UI action makes the fragment reload the recording, and other actions are ignored. Header
 * setup is empty and no error dismiss listener is supplied.
 */
package com.symerex.client.connect.mobile.recordings

import android.os.Bundle
import com.quadro.tv.platform.R
import app.recording.list.MovieRecordingDetailsFragment
import app.ui.details2.BaseDetailActivity
import app.alert.ErrorAlert

/**
 * Displays the details for a movie recording item.
 */
class MovieRecordingDetailActivity : BaseDetailActivity() {

    /**
     * Assigned in onCreate, so a refreshUI call arriving earlier would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var fragment: MovieRecordingDetailsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_movie_recording_detail)

        val bundle = Bundle()
        bundle.putString("mRefId", refId)

        fragment = MovieRecordingDetailsFragment(DetailActivityRecordingDelegate(this))
        fragment.setArguments(bundle)

        val tx = supportFragmentManager.beginTransaction()
        tx.add(R.id.container, fragment, null)
        // commit schedules the transaction rather than running it at once, so the fragment may not
        // be attached yet when initViews runs.
        tx.commit()

        initViews()

        showLoading(false)
    }

    /**
     * Reloads the recording when a UI refresh is requested.
     */
    override fun refreshUI(broadcastAction: String?) {
        when (broadcastAction) {
            "com.symerex.mobiconnect.REFRESH_UI" -> fragment.loadRecording()
        }
    }

    override fun setupHeader() {}

    override fun getOnErrorListener(): ErrorAlert.ErrorDismissListener? {
        return null
    }
}
