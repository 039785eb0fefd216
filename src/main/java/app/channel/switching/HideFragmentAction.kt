/*
 * Runs when LoadingFragment's hide timer fires and hides the fragment only if playback is by then
 * playing, in error or stopped.
 */
package app.channel.switching

import android.support.v4.media.session.PlaybackStateCompat
import app.analytics.RemoteLogHub
import rx.functions.Action1
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import androidx.fragment.app.FragmentTransaction

internal class HideFragmentAction(val loadingFragment: LoadingFragment) : Action1<Any> {

    override fun call(o: Any?) {
        RemoteLogHub.getInstance().log(LoadingFragment.TAG, LogLevel.DEBUG, "hide fragment timer fired")
        // The state is read again at fire time because it may have changed during the delay; a
        // null controller or state falls to the else branch.
        val playbackState = loadingFragment.mediaController?.playbackState?.state
        when (playbackState?.toInt()) {
            PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_ERROR,
            PlaybackStateCompat.STATE_STOPPED -> {
                RemoteLogHub.getInstance().log(LoadingFragment.TAG, LogLevel.DEBUG,
                        "playback state {}, performing hide", playbackState)
                // A null fragment manager means nothing is hidden; commitAllowingStateLoss lets
                // the hide go through even after state was saved.
                loadingFragment.fragmentManager?.let {
                    val transaction: FragmentTransaction = it.beginTransaction()
                    transaction.hide(loadingFragment)
                    transaction.commitAllowingStateLoss()
                }
            }
            else -> RemoteLogHub.getInstance().log(LoadingFragment.TAG, LogLevel.DEBUG,
                    "NOT hiding fragment because we are in state {}", playbackState)
        }
    }
}
