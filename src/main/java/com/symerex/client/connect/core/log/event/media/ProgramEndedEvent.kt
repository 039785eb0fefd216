/*
 * Analytics event for a program ending, carrying seek and buffering info from RemoteLogHub plus
 * content, media, stats and user details.
 */
package com.symerex.client.connect.core.log.event.media

import app.analytics.LogEvent
import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventPayload

class ProgramEndedEvent : LogEvent("Program Ended") {
    init {
        val builder = EventPayload.Builder("Program Ended")
        builder.put(RemoteLogHub.getInstance().seekBufferingInfo)
        builder.contentInfo()
        builder.mediaInfo()
        builder.mediaStats()
        builder.userInfo()
        mPayload = builder.payload
    }
}
