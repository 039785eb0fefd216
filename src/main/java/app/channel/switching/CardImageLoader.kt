package app.channel.switching

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.deeplink2.DeepLinkUrls
import app.media.session.PlaybackOptions
import app.media.session.PlaybackSession
import app.media.session.SessionHandleImpl
import app.media.session.SessionRegistry
import com.symerex.client.connect.core.media.PlayableParams
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.tv.presenters.DraweeCardView
import d.a.a.a.b.epg.ChannelItem
import rx.Emitter
import rx.Observable
import rx.Subscription

/**
 * Inline live preview of a channel: inside a recently watched card ([show], [hide], [release]) or
 * over the image area of a TV info panel ([showOverlay], [hideOverlay]).
 *
 * Each instance holds at most one preview session; starting a preview closes the previous one.
 */
class CardImageLoader {

    /**
     * Subscribed while the preview plays. It completes, and so reads as unsubscribed, once playback
     * fails for good or the preview is stopped.
     */
    var subscription: Subscription? = null
        private set

    private var handle: SessionRegistry.SessionHandle? = null

    /** The card that shows the current preview, if it was started by [show]. */
    private var card: DraweeCardView? = null

    /** The view added by [showOverlay]; it stays hidden until playback is running. */
    private var overlayView: FrameLayout? = null

    /**
     * Plays the channel in the card's video container. [ContainerCardCallback] reveals the video
     * and fades the card image out when playback starts.
     */
    fun show(activity: Activity, cardView: FrameLayout, channel: ChannelItem) {
        val draweeCard = cardView as DraweeCardView
        card = draweeCard
        play(activity, draweeCard.videoViewContainer, MediaSessionType.RECENT, channel,
                ContainerCardCallback(this, draweeCard))
    }

    /**
     * Stops the preview and shows the card image again.
     */
    fun hide(cardView: DraweeCardView) {
        stop()
        card = null
        cardView.videoViewContainer.visibility = View.GONE
        cardView.contentImage.clearAnimation()
        cardView.contentImage.visibility = View.VISIBLE
    }

    /**
     * Like [hide], and also drops the video views left in the card, for a card that is unbound.
     */
    fun release(cardView: DraweeCardView) {
        hide(cardView)
        cardView.videoViewContainer.removeAllViews()
    }

    /**
     * Plays the channel in a view laid over the container; the view shows once playback runs.
     */
    fun showOverlay(activity: Activity, container: ViewGroup, channel: ChannelItem) {
        hideOverlay(container)
        val overlay = FrameLayout(activity)
        overlay.visibility = View.GONE
        container.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        overlayView = overlay
        play(activity, overlay, MediaSessionType.PIP, channel, null)
    }

    /**
     * Stops the preview and removes the overlay view from the container.
     */
    fun hideOverlay(container: ViewGroup) {
        stop()
        overlayView?.let { container.removeView(it) }
        overlayView = null
    }

    /**
     * Opens a session of the given type on the video view and starts the channel's live stream.
     * Playback states reach [PlaybackStateListener], which retries once on the software decoder
     * after a hardware decoder error and otherwise ends the preview on error.
     */
    private fun play(activity: Activity, videoView: FrameLayout, type: MediaSessionType,
                     channel: ChannelItem, callback: PlaybackSession.PlaybackCallback?) {
        stop()
        // Registered like MediaSessionManager.createPlayer does, but without becoming the current
        // (main) session.
        val session = PlaybackSession(activity, videoView, TAG, type, null)
        SessionRegistry.sessions.add(session)
        for (listener in SessionRegistry.listeners) {
            listener.onSessionAdded(session)
        }
        handle = SessionHandleImpl(session)
        if (callback != null) {
            session.callbacks.add(callback)
        }

        val options = PlaybackOptions()
        options.preferredDecoder = if (hardwareDecoderEnabled) PlayableParams.PreferredDecoder.HARDWARE
                else PlayableParams.PreferredDecoder.SOFTWARE
        val uri = DeepLinkUrls.livePlaybackUri(channel, -1)

        subscription = Observable.create<PlaybackStateCompat>({ emitter ->
            val listener = PlaybackStateListener(this, emitter, null, session, options, uri)
            session.mediaController.registerCallback(listener, Handler(Looper.getMainLooper()))
            emitter.setCancellation { session.mediaController.unregisterCallback(listener) }
            if (!session.authorizeAndStart(uri, options)) {
                emitter.onCompleted()
            }
        }, Emitter.BackpressureMode.LATEST)
                .subscribe({ state ->
                    if (state.state == PlaybackStateCompat.STATE_PLAYING) {
                        overlayView?.visibility = View.VISIBLE
                    }
                }, { onPreviewEnded() }, { onPreviewEnded() })
    }

    /**
     * Playback failed or could not start: the session is closed and the card image or the
     * container underneath shows again.
     */
    private fun onPreviewEnded() {
        val endedCard = card
        if (endedCard != null) {
            hide(endedCard)
        } else {
            stop()
            overlayView?.visibility = View.GONE
        }
    }

    private fun stop() {
        subscription?.unsubscribe()
        subscription = null
        handle?.close()
        handle = null
    }

    companion object {
        private const val TAG = "CardImageLoader"

        /**
         * Previews start on the hardware decoder while this is set. PlaybackStateListener clears it
         * after a hardware decoder error, so later previews start on the software decoder.
         */
        @JvmField
        var hardwareDecoderEnabled = true
    }
}
