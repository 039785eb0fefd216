/*
 * Starts playback for a PlayerBase, either at once or after stream sessions are acquired.
 * acquireSessionAndPlay resolves the URL, builds one session controller and queues its acquisition
 * with a SessionCallback. Playback then starts on the main thread, either straight away or when
 * that callback's stop() fires. startPlaybackInstance creates the media player, registers a
 * display-connection receiver once per player, and for MAIN sessions takes audio focus and
 * unmutes. lastSessionId is shared by every player because this is an object.
 */
package app.playback.resolution

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import app.analytics.RemoteLogHub
import app.captions.ClosedCaptionManager
import app.localnow.session.LocalNowStreamSession
import app.player.live.ExternalUrlPlayable
import app.playback.api.PlaybackListener
import app.playback.api.PlayerController
import app.stream.session.StreamSessionController
import app.track.model.StringUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.playback.PlaybackHDMIListener
import com.symerex.client.connect.core.media.streammanager.SessionAcquireCallback
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager
import com.symerex.client.connect.core.util.HDMIListener
import com.symerex.client.mediaengine.MediaException
import java.util.LinkedList

/**
 * Create and start playback
 */
internal object PlaybackStarter {

  /**
   * Holds the last non-empty URL reported by an acquired session. Once set, it overrides
   * contentUrl on each later startPlaybackInstance, for any player, until a different URL replaces
   * it.
   */
  private var lastSessionId: String? = null
  /**
   * Within this object, player creation and error reporting are posted to this main-looper handler
   * instead of running on the calling thread.
   */
  private val mainHandler = Handler(Looper.getMainLooper())

  /**
   * Get session IDs and then start playback
   */
  fun acquireSessionAndPlay(
    context: Context,
    player: PlayerBase,
    speed: Float,
    playAfterAcquire: Boolean
  ) {
    if (player.playableParams.isStreamManagerEnabled) {
      // Create list of sessions to acquire
      val sessionControllers = LinkedList<PlayerController>()
      val uri: String = try {
        // resolve current uri to be used by playback instance
        player.resolveUrl(player.playerType, player.playableParams)
      } catch (e: MediaException) {
        // A MediaException from URL resolution is rethrown as IllegalStateException, so no session
        // is queued and nothing is posted.
        throw IllegalStateException("Wrong parameters to playback instance, got exception $e")
      }
      // Update source URI
      player.sourceUrl = uri
      // External URL playables get a LocalNowStreamSession built from their title and subtitle.
      // Everything else gets a StreamSessionController for the resolved uri and the active
      // profile.
      val stmController: PlayerController = if (player.playableParams is ExternalUrlPlayable) {
        // Session for an external url
        (player.playableParams as ExternalUrlPlayable).let {
          LocalNowStreamSession(it.title, it.subtitle)
        }
      } else {
        // Stream session for the resolved uri
        StreamSessionController(context, player.authController, uri, player, player.playerType,
            ProfileManager.getInstance().getActiveProfileId())
      }

      // Add to the session controllers list and acquire the sessions
      sessionControllers.add(stmController)
      RemoteLogHub.playbackLogger().log("Stream limit check")
      val sessionCallback = SessionCallback(player, sessionControllers, playAfterAcquire, context, speed)
      // One SessionCallback is the manager's listener and, wrapped, its acquire callback. The
      // manager is then kept on the player.
      val streamSessionManager = StreamSessionManager(sessionControllers, player.playableParams, sessionCallback)
      streamSessionManager.enqueueAcquireSessions(SessionAcquireCallback(sessionCallback))
      player.streamSessionManager = streamSessionManager
    }

    // Start right away unless playback waits for the acquired sessions
    if (!player.playableParams.isStreamManagerEnabled || !playAfterAcquire) {
      mainHandler.post { startPlaybackInstance(context, player, speed) }
    }
  }

  /**
   * Create and start a new MediaEngine player
   */
  fun startPlaybackInstance(context: Context, player: PlayerBase, speed: Float) {
    // Reuse the url of the last acquired stream session
    if (StringUtils.isNotEmpty(lastSessionId)) {
      // A null or empty lastSessionId leaves the playable's own contentUrl in place.
      player.playableParams.contentUrl = lastSessionId
    }

    // Create player
    RemoteLogHub.playbackLogger().let {
      RemoteLogHub.instance.log("PLAYBACKSEQUENCE", LogLevel.VERBOSE,
          "Playback position: {}", player.playableParams.startPosition)
    }
    val playerInstance = player.createPlayer(player.playableParams, speed)
    player.mediaPlayer = playerInstance

    // A null player is reported as error 400, and the listener and audio setup below are skipped.
    if (playerInstance == null) {
      RemoteLogHub.instance.log("BasePlayer", LogLevel.ERROR, "PlaybackInstance could not be created")
      player.onPlayerError("SKU ID is null", 400L, null)
      return
    }

    RemoteLogHub.instance.log("BasePlayer", LogLevel.VERBOSE, "created new Playback Instance: {}", playerInstance)

    // The receiver is registered only while the player has no hdmiListener, so repeated starts on
    // one player do not register it twice.
    if (null == player.hdmiListener) {
      // Setup receiver to listen for connection change
      val hdmiListener = PlaybackHDMIListener(context)
      player.hdmiListener = hdmiListener

      hdmiListener.apply {
        this.context = context
        // Secondary display listener
        secondaryDisplayListener = hdmiListener.SecondaryDisplayListener(context)

        context2.run {
          val filter = IntentFilter().apply {
            addAction("com.samsung.wfd.STATE_CHANGED")
            addAction("com.motorola.wirelessdisplay.service.WIRELESS_DISPLAY_MIRRORING_STATE_CHANGED")
            addAction("com.motorola.intent.action.externaldisplaystate")
            addAction("com.lge.bridge.HDMI_STATUS")
            addAction("android.intent.action.HDMI_PLUG")
            addAction("android.intent.action.HDMI_PLUGGED")
            addAction("HDMI_CABLE_CONNECTED")
            addAction("HDMI_CABLE_DISCONNECTED")
            addAction("com.htc.MIRROR_DISPLAY_STATE_CHANGED")
            addAction("com.sonyericsson.intent.action.HDMI_EVENT")
            addAction("com.sonymobile.tvout.wifidisplay.intent.action.WIFI_DISPLAY_STATE_CHANGED")
            addAction("android.intent.action.WIFI_DISPLAY")
            addAction("com.samsung.intent.action.WIFI_DISPLAY")
            addAction("com.lge.systemservice.core.wfdmanager.WFD_STATE_CHANGED")
            addCategory(Intent.CATEGORY_DEFAULT)
          }
          registerReceiver(hdmiListener, filter)
        }
        context2.sendBroadcast(Intent("com.lge.bridge.HDMI_STATUS_REQUEST"))
      }

      // Set custom listener to block playback on external display
      HDMIListener.stateListener = HdmiDisplayListener(player)
    }

    player.playableParams.run {
      // Only MAIN sessions clear the caption plugin flag and touch audio focus.
      if (sessionType == MediaSessionType.MAIN) {
        ClosedCaptionManager.apiCCPluginEnabled = false

        // Request audio focus before playback starts
        player.audioFocusHandler.run {
          audioManager?.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                  AudioManager.AUDIOFOCUS_GAIN)
        }

        // Unmute the stream
        if (!AppManager.isTv() || AudioFocusController.audioDucked) {
          player.audioFocusHandler.restoreVolume()
        }

        // Reset audio focus ducked state
        AudioFocusController.audioDucked = false
      }
    }
  }

  /**
   * Stream manager listener: posts errors to the main thread, and in stop() stores the session
   * URLs and starts delayed playback.
   */
  class SessionCallback(
    private val player: PlayerBase,
    private val list: LinkedList<PlayerController>,
    private val playAfterAcquire: Boolean,
    private val context: Context,
    private val speed: Float
  ) : PlaybackListener {

    override val position: Long
      get() = player.mediaTime2 // current position of the media

    override fun reportError(errorCode: Long, errorMessage: String, detail: String?) {
      mainHandler.post {
        player.onPlayerError(errorMessage, errorCode, detail) }
    }

    override fun stop() {
      RemoteLogHub.instance.log("BasePlayer", LogLevel.VERBOSE, "Stream manager session acquired, starting playback")
      // Each controller's non-empty URL is stored in turn, so with several sessions the last one
      // in the list wins.
      for (session in list) {
        session.getCurrentUrl()?.let { url ->
          if (StringUtils.isNotEmpty(url) && url != lastSessionId) {
            lastSessionId = url
          }
        }
      }

      // Without playAfterAcquire, acquireSessionAndPlay already posted playback, so it is not
      // started a second time here.
      if (playAfterAcquire) {
        // Start playback if it was delayed
        mainHandler.post { startPlaybackInstance(context, player, speed) }
      }
    }
  }
}
