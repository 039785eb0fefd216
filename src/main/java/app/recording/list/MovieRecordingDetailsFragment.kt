/*
 * Shows details and actions for one movie recording. onCreate reads the reference id and looks up
 * the cached recording through loadRecording. onViewCreated then fetches fresh data by program id,
 * and onStart shows only the play, record and info buttons that apply. While the fragment lives,
 * it also listens for successful recording actions on the same program and refreshes its content.
 * When no content is found, it shows an alert whose dismissal closes the activity.
 */
package app.recording.list

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import app.alert.BaseAlert
import app.alert.SimpleAlert
import app.captions.ReceiverOwner as PlaybackUtils
import app.content.util.ContentUtils
import app.di.AppComponent
import app.recordings.manage.Presenter
import app.track.model.StringUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.quadro.tv.platform.R
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class MovieRecordingDetailsFragment(private val delegate: Presenter) : Fragment() {

    /**
     * Filled from the "mRefId" argument in onCreate. MovieInfoClickListener reads it to build the
     * details link.
     */
    var refId: String? = null
    /**
     * Together with contentId, this is set by loadRecording from the cached recording. Both are
     * used to match incoming action events, and programId also drives the fetch in onViewCreated.
     */
    private var programId: String? = null
    private var contentId: String? = null
    /**
     * A null value means the recording was not found, and onStart then shows the not-found alert
     * instead of the buttons.
     */
    var contentData: ContentData? = null

    /**
     * Unsubscribed in onDestroy so that action events stop reaching a destroyed fragment.
     */
    private var subscription: Subscription? = null

    private lateinit var recordButtonPresenter: RecordingPresenterFactory

    lateinit var playMovieButton: Button
    private lateinit var recordButton: Button
    private lateinit var movieInfoButton: Button
    private lateinit var dismissButton: ImageButton

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mobile_movies_recording_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This works because onCreate runs before onViewCreated, so programId is already set from
        // the cache. It stays null, and nothing is fetched, when no cached recording matched
        // refId. The fetch runs on the io scheduler and the result is delivered on the main
        // thread.
        programId?.let {
            RecordingManager.instance
                    .fetchIndividualRecording(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RecordingDataAction<ContentData>(this), RecordingErrorLogger)
        }
        val spinner = view.findViewById<ProgressBar>(R.id.details_spinner)
        dismissButton = view.findViewById(R.id.dismiss_button)
        playMovieButton = view.findViewById(R.id.movie_recording_details_play_button)
        recordButton = view.findViewById(R.id.movie_recording_details_delete_button)
        movieInfoButton = view.findViewById(R.id.movie_recording_details_info_button)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must be assigned before loadRecording, which does nothing to the ids while refId is
        // null.
        refId = arguments?.getString("mRefId")
        activity?.let {
            recordButtonPresenter = RecordingPresenterFactory(delegate, it)
        }
        loadRecording()
    }

    fun loadRecording() {
        refId?.let {
            val rec = RecordingUtils.instance.getRecordingById(it)
            rec?.let {
                contentData = ContentUtils.recordingToContent(it)
                programId = contentData?.recording?.program_id
                contentId = contentData?.sharedRefId
            }
        }
        // An event matches if either id pair is equal. Two nulls also compare equal, so a missing
        // id on both sides counts as a match. On a match, contentData is reloaded from the cache.
        // It becomes null when the lookup finds nothing, and it stays unchanged when the event has
        // no recording id.
        subscription = RecordingManager.instance.recordingActionSuccess.subscribe(object : Action1<ContentData> {
            override fun call(t: ContentData) {
                val right = programId == t.recording?.program_id || contentId == t.sharedRefId
                if (right) {
                    t.recording?.id?.let {
                        contentData = RecordingUtils.instance.getRecordingById(it)?.let { recording ->
                            ContentUtils.recordingToContent(recording)
                        }
                    }
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // All three buttons are hidden first so that each onStart shows only the ones whose
        // conditions still hold.
        playMovieButton.visibility = View.GONE
        recordButton.visibility = View.GONE
        movieInfoButton.visibility = View.GONE
        if (contentData != null) {
            if (PlaybackUtils.canPlay(contentData)) {
                playMovieButton.visibility = View.VISIBLE
                playMovieButton.contentDescription = StringUtils.join(
                        playMovieButton.text,
                        contentData?.title,
                        (AppManager.component as AppComponent.RestClientComponent)
                                .clientDictionary
                                .getString(R.string.accessibility_recording))
                playMovieButton.setOnClickListener(PlayMovieClickListener(this))
            }
            contentData?.let {
                // The presenter drives the record button. When its action completes,
                // RecordingFinishListener finishes the activity.
                recordButtonPresenter.bindWithOptions(recordButton,
                        it,
                        3,
                        RecordingFinishListener(this),
                        false)
            }
            movieInfoButton.visibility = View.VISIBLE
            movieInfoButton.setOnClickListener(MovieInfoClickListener(this))
            dismissButton.setOnClickListener(DismissClickListener(this))
        } else {
            // When contentData is null, the alert's dismiss listener finishes the activity.
            showNotFoundAlert()
        }
    }

    override fun onDestroy() {
        subscription?.unsubscribe()
        super.onDestroy()
    }

    fun showNotFoundAlert() {
        BaseAlert.resetQueue()
        val b = SimpleAlert.SimpleAlertBuilder().apply {
            positiveButtonTextId = R.string.ok
            titleId = R.string.rec_not_found_alert_title
            messageId = R.string.movie_rec_not_found_alert_msg
            dismissListener = DialogInterface.OnDismissListener {
                activity?.finish()
            }
        }
        b.showWithoutActivity()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
