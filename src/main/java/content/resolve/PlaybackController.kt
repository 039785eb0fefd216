/*
 * Declares the playback, navigation and browsing commands a SeekActionTracker can hand actions to.
 * Almost every method returns Boolean. Most take the FlowAction being handled, some also take a
 * link, id or query, and one group takes no arguments.
 */
package content.resolve

import android.os.Bundle
import com.symerex.client.connect.core.flow.FlowAction

interface PlaybackController {

    /**
     * The link variants take the link string together with its FlowAction.
     */
    fun confirmLinkAction(link: String, action: FlowAction): Boolean

    fun dismissAction(action: FlowAction): Boolean
    fun dismissLinkAction(link: String, action: FlowAction): Boolean

    fun startLinkAction(link: String, action: FlowAction): Boolean

    fun stopAction(action: FlowAction): Boolean

    fun toggleAction(action: FlowAction): Boolean
    fun skipAction(action: FlowAction): Boolean
    fun trailerAction(action: FlowAction): Boolean

    fun adAction(action: FlowAction): Boolean

    fun playAction(action: FlowAction): Boolean

    /**
     * These take the FlowAction under the name flowAction rather than action.
     */
    fun handleWatchCommand(flowAction: FlowAction): Boolean
    fun showVoiceResults(flowAction: FlowAction): Boolean
    fun showSearchResults(flowAction: FlowAction): Boolean
    /**
     * search is the only method here whose FlowAction may be null.
     */
    fun search(searchQuery: String, action: FlowAction?): Boolean
    fun showRecommendations(flowAction: FlowAction): Boolean
    fun showLive(flowAction: FlowAction): Boolean
    fun liveAction(flowAction: FlowAction): Boolean
    fun menuAction(flowAction: FlowAction): Boolean
    fun manageRecordings(flowAction: FlowAction): Boolean
    fun showParentalControls(flowAction: FlowAction): Boolean
    fun showProfileSelection(): Boolean
    fun showDalnoVik(seriesId: String, flowAction: FlowAction): Boolean

    fun showAllMovies(): Boolean
    fun showAllTvShows(): Boolean
    fun showMovieNetworks(): Boolean
    fun showSeriesNetworks(): Boolean
    fun showNetwork(networkId: String, flowAction: FlowAction): Boolean
    fun showNetworkCategory(networkId: String, flowAction: FlowAction, screenCategory: String): Boolean
    fun showRecentlyRecordedMovies(): Boolean
    fun showRecordedMovies(): Boolean
    fun showScheduledMovies(): Boolean
    fun showScheduledSeries(): Boolean
    fun showScheduledEpisodes(): Boolean
    fun showRecentlyRecordedSeries(): Boolean

    /**
     * These four address content by a refType and refId string pair.
     */
    fun openContentDetails(refType: String, refId: String): Boolean
    fun showContentDetails(refType: String, refId: String): Boolean
    fun showSeries(seriesId: String): Boolean
    fun playContent(refType: String, refId: String): Boolean

    /**
     * These transport and channel controls take no FlowAction.
     */
    fun play(): Boolean
    fun pause(): Boolean
    fun resume(): Boolean
    fun nextChannel(): Boolean
    fun previousChannel(): Boolean
    fun startChannelSurfing(): Boolean
    fun stopChannelSurfing(): Boolean
    /**
     * Seeking takes optional Bundle arguments, which may be null.
     */
    fun fastForward(arguments: Bundle?): Boolean
    fun rewind(arguments: Bundle?): Boolean
    fun startover(): Boolean
    fun goToLivePoint(): Boolean
    fun startPlayback(): Boolean
    fun record(): Boolean
    fun skipAd(): Boolean
    fun mute(): Boolean
    fun unmute(): Boolean
    fun enableClosedCaptions(): Boolean
    fun disableClosedCaptions(): Boolean
    /**
     * hidePlaybackOverlay is the only method that returns nothing.
     */
    fun hidePlaybackOverlay()
}
