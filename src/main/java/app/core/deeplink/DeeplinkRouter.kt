/*
 * Routes TV deep-link commands to the PlaybackController taken from a SeekActionTracker. Actions
 * is built once from that handler and maps each command to a single handler call, returning that
 * call's Boolean unchanged. The router keeps no state of its own: lastAction and isScanning both
 * go to the tracker, so every router sharing that tracker sees the same pending action.
 */
package app.core.deeplink

import android.os.Bundle
import com.symerex.client.connect.core.flow.FlowAction
import content.resolve.PlaybackController
import content.resolve.SeekActionTracker

/**
 * Routes the TV deep-link commands to the action handler. The last routed action is kept in the
 * tracker, so a fastforward or rewind command marks a scan (seek) as running until another command
 * cancels it.
 */
class DeeplinkRouter(private val tracker: SeekActionTracker) {

    @JvmField
    val actions = Actions(tracker.actionHandler)

    /**
     * Nothing is stored here. Reads and writes go straight to the tracker's pendingAction, so they
     * share the tracker's value.
     */
    var lastAction: FlowAction?
        get() = tracker.pendingAction
        set(value) {
            tracker.pendingAction = value
        }

    /**
     * True while the last routed command was a fastforward or rewind.
     */
    fun isScanning(): Boolean = tracker.isSeekAction()

    /**
     * One method per deep-link command; each returns whether the command was handled.
     */
    class Actions(private val handler: PlaybackController) {

        /**
         * Ends a running seek by hiding the playback overlay that holds the seek mode.
         */
        fun cancelScan() {
            handler.hidePlaybackOverlay()
        }

        // The query and the flow action are passed through unchanged, and the handler's result is
        // returned as is.
        fun search(query: String, flowAction: FlowAction): Boolean = handler.search(query, flowAction)

        fun watch(flowAction: FlowAction): Boolean = handler.handleWatchCommand(flowAction)

        // navigate
        fun showHome(flowAction: FlowAction): Boolean = handler.menuAction(flowAction)

        // showHome, showMenu and showRecents all call menuAction with only the flow action. The
        // handler can tell them apart only through that action.
        fun showMenu(flowAction: FlowAction): Boolean = handler.menuAction(flowAction)

        fun showRecents(flowAction: FlowAction): Boolean = handler.menuAction(flowAction)

        fun showSearch(flowAction: FlowAction): Boolean = handler.showSearchResults(flowAction)

        fun showRecommendations(flowAction: FlowAction): Boolean = handler.showRecommendations(flowAction)

        // showProfileRecommendations and showPopular both reach showVoiceResults with only the
        // flow action.
        fun showProfileRecommendations(flowAction: FlowAction): Boolean = handler.showVoiceResults(flowAction)

        fun showPopular(flowAction: FlowAction): Boolean = handler.showVoiceResults(flowAction)

        // showMovies takes no flow action and calls showAllMovies. showAllMovies below instead
        // passes its flow action to dismissAction, so the two are not interchangeable.
        fun showMovies(): Boolean = handler.showAllMovies()

        fun showAllMovies(flowAction: FlowAction): Boolean = handler.dismissAction(flowAction)

        fun showTv(): Boolean = handler.showAllTvShows()

        // Unlike showTv, which calls showAllTvShows with no argument, showAllTv passes its flow
        // action to playAction.
        fun showAllTv(flowAction: FlowAction): Boolean = handler.playAction(flowAction)

        fun showGuide(flowAction: FlowAction): Boolean = handler.liveAction(flowAction)

        // showCategory and showCatchup both call toggleAction with the flow action alone; no
        // category or catch-up identifier is passed.
        fun showCategory(flowAction: FlowAction): Boolean = handler.toggleAction(flowAction)

        fun showCatchup(flowAction: FlowAction): Boolean = handler.toggleAction(flowAction)

        fun showSettings(flowAction: FlowAction): Boolean = handler.stopAction(flowAction)

        fun showParentalControl(flowAction: FlowAction): Boolean = handler.showParentalControls(flowAction)

        fun showProfileSelector(): Boolean = handler.showProfileSelection()

        fun showManageRecordings(flowAction: FlowAction): Boolean = handler.manageRecordings(flowAction)

        fun showRecordedMovies(): Boolean = handler.showRecordedMovies()

        fun showScheduledMovies(): Boolean = handler.showScheduledMovies()

        fun showRecordedShows(): Boolean = handler.showRecentlyRecordedSeries()

        fun showScheduledShows(): Boolean = handler.showScheduledSeries()

        fun showScheduledEpisodes(): Boolean = handler.showScheduledEpisodes()

        fun showTvNetworks(): Boolean = handler.showSeriesNetworks()

        fun showMovieNetworks(): Boolean = handler.showMovieNetworks()

        fun showNetwork(networkId: String, flowAction: FlowAction): Boolean = handler.showNetwork(networkId, flowAction)

        // The section goes last, after the network id and flow action, which is the argument order
        // showNetworkCategory takes.
        fun showNetworkSection(networkId: String, flowAction: FlowAction, section: String): Boolean =
                handler.showNetworkCategory(networkId, flowAction, section)

        // recordings
        fun showSeriesRecordings(seriesId: String, flowAction: FlowAction): Boolean = handler.showDalnoVik(seriesId, flowAction)

        // Each recording command passes its id first and then the flow action to the handler
        // method named on its line.
        fun showScheduleRecording(seriesId: String, flowAction: FlowAction): Boolean = handler.confirmLinkAction(seriesId, flowAction)

        fun showMovieRecording(movieId: String, flowAction: FlowAction): Boolean = handler.dismissLinkAction(movieId, flowAction)

        fun showEpisodeRecording(episodeId: String, flowAction: FlowAction): Boolean = handler.startLinkAction(episodeId, flowAction)

        // show / play
        fun showSeries(seriesId: String): Boolean = handler.showSeries(seriesId)

        // showMovie and showEpisode pass the reference type along with the id, and they reach
        // different handler methods.
        fun showMovie(refType: String, refId: String): Boolean = handler.openContentDetails(refType, refId)

        fun showEpisode(refType: String, refId: String): Boolean = handler.showContentDetails(refType, refId)

        fun playContent(refType: String, refId: String): Boolean = handler.playContent(refType, refId)

        fun playLive(): Boolean = handler.startPlayback()

        // control
        fun play(): Boolean = handler.play()

        // None of the control commands takes a flow action, and Actions holds no tracker. These
        // calls therefore never set lastAction themselves; any change goes through the router's
        // property.
        fun pause(): Boolean = handler.pause()

        fun resume(): Boolean = handler.resume()

        fun next(): Boolean = handler.nextChannel()

        fun previous(): Boolean = handler.previousChannel()

        // startScan and stopScan call channel surfing on the handler and leave the tracker's
        // pending action untouched.
        fun startScan(): Boolean = handler.startChannelSurfing()

        fun stopScan(): Boolean = handler.stopChannelSurfing()

        // The optional Bundle of command arguments is handed over unchanged, including when it is
        // null.
        fun fastForward(arguments: Bundle?): Boolean = handler.fastForward(arguments)

        fun rewind(arguments: Bundle?): Boolean = handler.rewind(arguments)

        fun startOver(): Boolean = handler.startover()

        fun goLive(): Boolean = handler.goToLivePoint()

        fun record(): Boolean = handler.record()

        fun skipAd(): Boolean = handler.skipAd()

        fun mute(): Boolean = handler.mute()

        fun unmute(): Boolean = handler.unmute()

        fun turnOnCaptions(): Boolean = handler.enableClosedCaptions()

        fun turnOffCaptions(): Boolean = handler.disableClosedCaptions()
    }
}
