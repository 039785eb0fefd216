/*
 * Adapts a PlaybackListener into a callback that receives a PlayerController result and passes it
 * on through ContentUtils.notifySessionStatus.
 */
package com.symerex.client.connect.core.media.streammanager

import app.playback.api.PlaybackListener
import app.playback.api.PlayerController
import app.content.util.ContentUtils

class SessionAcquireCallback(
    val callback: PlaybackListener
) : ((PlayerController.Result) -> Unit) {
    override fun invoke(status: PlayerController.Result) {
        ContentUtils.notifySessionStatus(callback, status)
    }
}
