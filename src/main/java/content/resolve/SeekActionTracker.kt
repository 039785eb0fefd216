/*
 * Holds a pending FlowAction with its PlaybackController and reports whether that action is a
 * single-segment fastforward or rewind.
 */
package content.resolve

import com.symerex.client.connect.core.flow.FlowAction

class SeekActionTracker(val actionHandler: PlaybackController) {
    var pendingAction: FlowAction? = null

    fun isSeekAction(): Boolean {
        val action = pendingAction?.firstSegment
        // A null pendingAction makes both checks fail, so isSeekAction returns false.
        val path = pendingAction?.pathSegments?.size == 1

        return ("fastforward" == action || "rewind" == action) && path
    }
}
