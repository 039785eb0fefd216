package app.playback.resolution

import android.app.Dialog
import android.content.DialogInterface
import app.alert.BaseAlert
import app.alert.SimpleAlert
import app.base.AppStrings
import app.captions.MediaSessionManager
import app.captions.PlaybackAlerts
import app.media.session.PlaybackSession
import rx.functions.Action0
import com.symerex.client.connect.core.recording.RecordingUtils

object StartoverDialogController {
  // Action run when the alert is dismissed
  var dismissCallback: Action0? = null
  var dialogShown: Boolean = false

  /**
   * Returns true only when startover has expired, after stopping playback and showing the alert;
   * with no program data it returns false.
   */
  fun playStartoverIfExpired(actionStop: Action0?, actionPlay: Action0?, sessionPlayback: PlaybackSession?) : Boolean {
    // Falls back to the current session when none is passed.
    val currentSession = sessionPlayback ?: MediaSessionManager.getInstance().currentSession
    val startoverExpired = currentSession?.sessionModel?.programData?.let { programData ->
      // Checking if the content is a recording of a live program
      val isLiveRecording: Boolean =
        currentSession?.sessionModel?.recordingContent?.let {
          //It's a live recording if we are able to find the recording by the content_id
          RecordingUtils.getRecordingById(it.contentId) != null
        } ?: false

      // Check if startover is expired
      !isLiveRecording
          && !programData.is_catchup_enabled && programData.is_startover_enabled
          && !PlaybackAlerts.isStartoverAvailable(programData, sessionPlayback)
    } ?: false

    if (startoverExpired) {
      // Stopping playback
      actionStop?.call()
      // Showing alert, notifying about the startover expiration
      showStartoverExpiredDialog(actionPlay)
    }

    return startoverExpired
  }

  fun showStartoverExpiredDialog(dismissCallbackUserAction: Action0?) {
    // Stored even when the dialog is already up, so its dismissal runs the latest action.
    dismissCallback = dismissCallbackUserAction
    if (dialogShown) {
      return
    }
    SimpleAlert.SimpleAlertBuilder().apply {
      titleId = AppStrings.startover_expired_title
      messageId = AppStrings.startover_expired_message
      positiveButtonTextId = AppStrings.ok
      cancelable = false

      showListener = object : BaseAlert.DialogShowListener {
        override fun onShow(dialogInterface: Dialog) {
          dialogShown = true
        }
      }
      dismissListener = object : DialogInterface.OnDismissListener {
        override fun onDismiss(dialogInterface: DialogInterface?) {
          // Cleared before the callback runs, so the callback can show the alert again.
          dialogShown = false
          dismissCallback?.call()
        }
      }
      showWithoutActivity()
    }
  }
}
