package app.channel.switching

import android.support.v4.media.session.PlaybackStateCompat
import app.analytics.RemoteLogHub
import c0.e0.b
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import r.k.a.a
import r.k.a.i
import r.k.a.o

/**
 * Runs when the hide timer fires. The state is checked again because playback may have left a
 * terminal state during the wait.
 */
internal class HideFragmentAction(val loadingFragment: LoadingFragment) : b<Any> {

    override fun call(o: Any?) {
        RemoteLogHub.getInstance().log(LoadingFragment.TAG, LogLevel.DEBUG, "hide fragment timer fired")
        val playbackState = loadingFragment.mediaController?.a()?.f
        when (playbackState?.toInt()) {
            PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_ERROR,
            PlaybackStateCompat.STATE_STOPPED -> {
                RemoteLogHub.getInstance().log(LoadingFragment.TAG, LogLevel.DEBUG,
                        "playback state {}, performing hide", playbackState)
                // Without a fragment manager nothing is hidden and no error is raised.
                loadingFragment.fragmentManager?.let {
                    val transaction: o = a(it as i)
                    transaction.b(loadingFragment)
                    transaction.b()
                }
            }
            else -> RemoteLogHub.getInstance().log(LoadingFragment.TAG, LogLevel.DEBUG,
                    "NOT hiding fragment because we are in state {}", playbackState)
        }
    }
}
