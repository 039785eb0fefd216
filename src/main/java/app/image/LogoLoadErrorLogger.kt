package app.image

import app.analytics.RemoteLogHub
import com.symerex.client.connect.core.log.event.EventConstants
import rx.functions.Action1

/**
 * [Action1] which is used to report an error if it was occurred during logo network loading.
 */
internal object LogoLoadErrorLogger : Action1<Throwable> {
    /**
     * {@inheritDoc}.
     */
    override fun call(error: Throwable) {
        // This only logs. The view keeps the visibility set before the request was made.
        RemoteLogHub.getInstance().log(
            ChannelLogoLoader.tag,
            EventConstants.LogLevel.ERROR,
            "Failed to load network logo: $error"
        )
    }
}
