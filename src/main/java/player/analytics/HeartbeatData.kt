/*
 * Delegate that hands the media heartbeat whatever QoS object and playback position were last
 * stored in its mutable properties.
 */
package player.analytics

import com.adobe.primetime.va.simple.MediaHeartbeat

class HeartbeatData : MediaHeartbeat.MediaHeartbeatDelegate {
    private var heartbeat = com.adobe.primetime.va.simple.MediaObject()
    /**
     * Starts at -1 until a position is stored; it is reported as a Double, e.g. -1.0.
     */
    var position: Long = -1

    /**
     * The QoS object returned by getQoSObject, replaced on each playback-stats update.
     */
    var qosObject: com.adobe.primetime.va.simple.MediaObject
        get() = heartbeat
        set(value) {
            heartbeat = value
        }

    override fun getQoSObject(): com.adobe.primetime.va.simple.MediaObject {
        return heartbeat
    }

    override fun getCurrentPlaybackTime(): Double {
        return position.toDouble()
    }
}
