/*
 * Mutes the music stream when audio focus is lost and unmutes it when focus returns, using the
 * stream-adjust call from API 23 and the older mute call below that. The static audioDucked flag
 * keeps the last loss state, so playback start can decide whether to unmute and then clear it.
 */
package app.playback.resolution

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Build

/**
 * Handles audio focus for playback
 */
internal class AudioFocusController(activity: Activity) :
        AudioManager.OnAudioFocusChangeListener {

  companion object {
    @JvmField
    var audioDucked = false
  }

  val audioManager: AudioManager? =
          activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

  fun restoreVolume() {
    // the volume  will be unmuted
    if (Build.VERSION.SDK_INT >= 23) {
      audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)
    } else {
      @Suppress("DEPRECATION")
      audioManager?.setStreamMute(AudioManager.STREAM_MUSIC, false)
    }
  }

  override fun onAudioFocusChange(focusChange: Int) {
    // Android focus-loss codes are negative and gains are positive, so every kind of loss,
    // including a duckable one, mutes.
    audioDucked = focusChange < 0
    if (audioDucked) {
      if (Build.VERSION.SDK_INT >= 23) {
        audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)
        // the volume stream will be muted
      } else {
        @Suppress("DEPRECATION")
        audioManager?.setStreamMute(AudioManager.STREAM_MUSIC, true)
      }
    } else {
      restoreVolume()
    }
  }
}
