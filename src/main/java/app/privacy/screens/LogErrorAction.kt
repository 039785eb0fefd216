/*
 * Reports an Rx error to the remote log at ERROR level, tagged SettingsViewModel, with the
 * throwable's text appended to a fixed refresh-failure message.
 */
package app.privacy.screens

import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants
import rx.functions.Action1

/**
 * An Action to log errors.
 */
public object LogErrorAction: Action1<Throwable> {
    override fun call(throwable: Throwable) {
        RemoteLogHub.getInstance().log("SettingsViewModel", EventConstants.LogLevel.ERROR,
            "Usage Summary refresh failed: $throwable")
    }
}
