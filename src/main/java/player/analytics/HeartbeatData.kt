package player.analytics

import com.adobe.primetime.va.simple.MediaHeartbeat

/**
 * Delegate that returns the stored QoS object and playback time.
 */
class HeartbeatData : MediaHeartbeat.MediaHeartbeatDelegate {
    private var heartbeat = com.adobe.primetime.va.simple.MediaObject()
    var position: Long = -1

    override fun getQoSObject(): com.adobe.primetime.va.simple.MediaObject {
        return heartbeat
    }

    override fun getCurrentPlaybackTime(): Double {
        // While position is -1 this reports -1.0.
        return position.toDouble()
    }
}
