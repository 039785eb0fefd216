/*
 * Reacts to an external display connecting and ignores disconnects. The first connect stops the
 * player's playback once, guarded by its terminated flag. Every connect shows a media error alert
 * with the external-display strings and error code MED 1, without needing an activity.
 */
package app.playback.resolution

import app.alert.ErrorAlert
import app.analytics.RemoteLogHub
import app.base.AppStrings
import app.error.code.ErrorCodeBuilder
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.HDMIListener

/**
 * Cable connect/disconnect listeners
 */
internal class HdmiDisplayListener(
  private val player: PlayerBase
) : HDMIListener.StateListener {

  override fun onHdmiStateChanged(hdmiConnected: Boolean) {
    if (hdmiConnected) {
      RemoteLogHub.instance.log("BasePlayer", LogLevel.VERBOSE, "blockExternalDisplay() calling terminate()")
      // Stop playback only once
      if (!player.terminated) {
        player.terminated = true
        RemoteLogHub.instance.log("b0", LogLevel.VERBOSE, "terminate() calling stopPlayback()")
        player.stopPlayback2()
      }
      val builder = ErrorAlert.ErrorAlertBuilder(ErrorType.MEDIA_ERROR)
      builder.titleId = AppStrings.external_display_connect_title
      builder.messageId = AppStrings.external_display_connect_message
      val errorCode = ErrorCodeBuilder("MED")
      errorCode.code = 1
      val alertBuilder = builder.setExtraTextRes(errorCode)
      alertBuilder.analyticsCategory = "NONE"
      alertBuilder.showWithoutActivity()
    }
  }
}
