/*
 * Analytics event recording that a blackout was shown, with user, device, app, media, stats and
 * content details plus a static_blackout flag stored as the string true or false.
 */
package com.symerex.client.connect.core.log.event.media

import app.analytics.LogEvent
import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventPayload

class BlackoutShownEvent(staticBlackout: Boolean) : LogEvent("Blackout Shown") {
    init {
        val builder = EventPayload.Builder("Blackout Shown")
        builder.userInfo()
        builder.put(RemoteLogHub.getInstance().eventContext.deviceInfo)
        builder.put(RemoteLogHub.getInstance().eventContext.appInfo)
        builder.mediaInfo()
        builder.mediaStats()
        builder.contentInfo()
        builder.payload.mPayloadContainer.put("static_blackout", staticBlackout.toString())
        mPayload = builder.payload
    }
}
