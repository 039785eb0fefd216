/*
 * Loading overlay for a channel change. When shown, it records a start time, listens to the media
 * controller and arms a two-second spinner timer. Once playback is playing, in error or stopped,
 * the listener schedules HideFragmentAction, so the overlay stays up at least two seconds. Hiding
 * cancels both timers, the presenter's subscription and the listener.
 */
package app.channel.switching

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import app.analytics.RemoteLogHub
import app.animation.LayoutIds
import app.animation.ViewIds
import app.captions.MediaSessionManager
import app.subscribe.TimeUtil
import app.tv.mainmenu.BaseFragment
import rx.Subscription
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import java.util.concurrent.TimeUnit

class LoadingFragment : BaseFragment() {
    private lateinit var mMediaLoadingSpinner: ProgressBar
    lateinit var channelInfoViewHolder: ChannelInfoViewHolder
    lateinit var mPlaybackHeaderViewBinder: ProgramInfoPresenter

    /**
     * Set from MediaSessionManager in onStart, and read by HideFragmentAction when its timer
     * fires.
     */
    internal var mediaController: MediaControllerCompat? = null
    /**
     * Pending hide timer; replaced on each terminal state and cancelled when the fragment is
     * hidden.
     */
    private var hideSubscription: Subscription? = null
    private var spinnerSubscription: Subscription? = null

    /**
     * Server time of the latest showing; the listener subtracts it from the same clock to size the
     * hide delay.
     */
    @JvmField var loadStartTimeMs: Long = 0
    private val playbackStateListener = PlaybackStateListener()

    override val screenName: String
        get() = "Loading"

    private inner class PlaybackStateListener : MediaControllerCompat.Callback() {

        private var lastPlaybackState: PlaybackStateCompat? = null

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            RemoteLogHub.getInstance().log(TAG, LogLevel.VERBOSE, "playback state changed {}", state.state)
            // Repeated callbacks with an unchanged state are ignored, so only a change of state
            // can reschedule the hide.
            if (lastPlaybackState == null || lastPlaybackState!!.state.toInt() != state.state.toInt()) {
                lastPlaybackState = state

                // Playing, error and stopped all end the loading state
                if (lastPlaybackState!!.state.toInt() == PlaybackStateCompat.STATE_PLAYING ||
                        lastPlaybackState!!.state.toInt() == PlaybackStateCompat.STATE_ERROR ||
                        lastPlaybackState!!.state.toInt() == PlaybackStateCompat.STATE_STOPPED) {
                    val timeSinceLoad = TimeUtil.serverNowMillis() - loadStartTimeMs
                    RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "scheduleHideFragment: timeSinceLoad == {}", timeSinceLoad)
                    // Keeps the overlay up at least 2000 ms from its showing: ended after 500 ms,
                    // the hide waits 1500 ms; after 3000 ms, it runs at once.
                    val timeUntilHideMs = Math.max(0, 2000 - timeSinceLoad)
                    RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "Scheduling hide fragment in {} ms", timeUntilHideMs)

                    // Cancelling the earlier timer leaves at most one hide pending.
                    if (hideSubscription != null) {
                        hideSubscription?.unsubscribe()
                    }

                    // Observable.timer without a scheduler emits on RxJava's computation
                    // scheduler, so HideFragmentAction runs off the main thread.
                    hideSubscription = rx.Observable.timer(timeUntilHideMs, TimeUnit.MILLISECONDS)
                            .subscribe(
                                    HideFragmentAction(this@LoadingFragment),
                                    HideErrorAction
                            )
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutIds.tv_loading_fragment, container, false)
        channelInfoViewHolder = ChannelInfoViewHolder(view)
        mMediaLoadingSpinner = view.findViewById(ViewIds.media_progress_bar)
        mPlaybackHeaderViewBinder = ProgramInfoPresenter()

        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "hidden {}", hidden)
        if (!hidden) {
            // Registering here as well as in onStart lets the listener follow playback again after
            // an earlier hide unregistered it.
            mediaController?.registerCallback(playbackStateListener, mainHandler)

            // Show the spinner if loading takes longer than two seconds.
            spinnerSubscription = rx.Observable.timer(2000, TimeUnit.MILLISECONDS)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe { mMediaLoadingSpinner.visibility = View.VISIBLE }

            // Reset on each showing, so the two-second minimum counts from this showing.
            loadStartTimeMs = TimeUtil.serverNowMillis()
            RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "mLoadFragStartTimeMs == {}", loadStartTimeMs)
        } else {
            // Hiding resets the spinner and drops both timers and the header subscription, so none
            // of them outlives this load.
            mMediaLoadingSpinner.visibility = View.GONE
            mediaController?.unregisterCallback(playbackStateListener)
            if (hideSubscription != null) {
                hideSubscription?.unsubscribe()
            }
            hideSubscription = null
            if (spinnerSubscription != null) {
                spinnerSubscription?.unsubscribe()
            }
            spinnerSubscription = null
            val headerSubscription = mPlaybackHeaderViewBinder.subscription
            headerSubscription?.unsubscribe()
            mPlaybackHeaderViewBinder.subscription = null
        }
    }

    override fun onStart() {
        super.onStart()
        // The controller is fetched again on every start, so a changed session is picked up.
        mediaController = MediaSessionManager.getInstance().mediaController
        mediaController?.registerCallback(playbackStateListener, mainHandler)
    }

    override fun onStop() {
        super.onStop()
        mediaController?.unregisterCallback(playbackStateListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val TAG: String = LoadingFragment::class.java.simpleName
    }
}
