/*
 * Bottom sheet offering info, delete, stop, extend and cancel actions for one recording. bind must
 * supply the content, the action handler and the refresh listener before the view is created,
 * because onViewCreated reads them. Each button is shown only when its condition holds for the
 * recording's current state. All buttons share one RecordingActionsClickHandler, and the sheet
 * opens fully expanded.
 */
package app.recording.list

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.recordings.manage.BoolIntListener
import app.recordings.manage.EpisodeRecordingInfo
import app.recordings.manage.RecordingActionHandler
import app.subscribe.DateTimeUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.mobile.recordings.RecordingActionsClickHandler
import com.quadro.tv.platform.R

class RecordingActionsDialog : BottomSheetDialogFragment() {
    lateinit var infoButton: Button
    lateinit var deleteButton: Button
    lateinit var stopButton: Button
    lateinit var extendButton: Button
    lateinit var cancelButton: Button

    lateinit var contentData: ContentData
    lateinit var recordingActionHandler: RecordingActionHandler
    lateinit var refreshAction: BoolIntListener

    /**
     * Stores the three values that RecordingActionsDialog reads in onViewCreated. Calling it later
     * than that leaves the lateinit fields unset when they are accessed.
     */
    fun bind(contentData: ContentData, recordingActionHandler: RecordingActionHandler, refreshAction: BoolIntListener) {
        this.contentData = contentData
        this.recordingActionHandler = recordingActionHandler
        this.refreshAction = refreshAction
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.recording_actions_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        infoButton = view.findViewById(R.id.btn_info)
        deleteButton = view.findViewById(R.id.btn_delete)
        stopButton = view.findViewById(R.id.btn_stop)
        extendButton = view.findViewById(R.id.btn_extend)
        cancelButton = view.findViewById(R.id.btn_cancel)
        dialog?.setOnShowListener(BottomSheetExpandListener)
        // Built once per view creation and used for every visibility decision below.
        val episodeRecordingInfo = EpisodeRecordingInfo(contentData, RecordingManager.instance)
        extendButton.visibility = if (episodeRecordingInfo.isRecordable) View.VISIBLE else View.GONE
        val recording = episodeRecordingInfo.recording
        // With a recording, cancel needs a status of "scheduled" in any letter case. Without one,
        // it needs a program that has not started yet. For example, a start_time of 1000 against a
        // server time of 900 shows the button.
        val cancelCriteria = recording?.let {
            "scheduled".equals(it.recording_status, ignoreCase = true)
        } ?: (episodeRecordingInfo.program.start_time > DateTimeUtil.serverNowSeconds())

        cancelButton.visibility = if (cancelCriteria) View.VISIBLE else View.GONE
        // The comparison with true maps a missing recording to false, so delete stays hidden when
        // there is no recording.
        val deleteCriteria = recording?.let { RecordingUtils.instance.isRecordingAvailable(it) } == true
        deleteButton.visibility = if (deleteCriteria) View.VISIBLE else View.GONE
        stopButton.visibility = if (episodeRecordingInfo.isRecordingActive) View.VISIBLE else View.GONE
        // The handler receives the clicked view, so one instance can serve all five buttons.
        val dialogClickListener = RecordingActionsClickHandler(this)
        infoButton.setOnClickListener(LambdaClickListener(dialogClickListener))
        deleteButton.setOnClickListener(LambdaClickListener(dialogClickListener))
        stopButton.setOnClickListener(LambdaClickListener(dialogClickListener))
        extendButton.setOnClickListener(LambdaClickListener(dialogClickListener))
        cancelButton.setOnClickListener(LambdaClickListener(dialogClickListener))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Finds the sheet's container view when the dialog is shown and forces it to the expanded
     * state. If that view is not found, the sheet keeps its default state.
     */
    private object BottomSheetExpandListener : DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface?) {
            val d = dialog as BottomSheetDialog
            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                BottomSheetBehavior.from(it).setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }

}
