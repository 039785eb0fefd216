package app.media.session

import app.base.AppServices
import app.base.AppStrings
import app.captions.PlaybackAlerts
import d.a.a.a.b.epg.ChannelItem
import app.settings.AppConfigOverrides

// Uses a channel's timeshift_duration, if available, and defaults to client config timeshift
// duration if not. A non-zero override in app config overrides takes precedence.
internal class TimeshiftCalculator(private val session: PlaybackSession) {

    @JvmField var cachedOffset: Long = -1
    @JvmField var channel: ChannelItem? = null

    /**
     * Returns now minus offset, e.g. now 5000 and offset 1800 give 3200. An override that is not
     * an Int, or is zero, falls through to the channel and then the client config.
     */
    fun getTimeshiftStart(channelItem:  ChannelItem?): Long {

        val now = PlaybackAlerts.getPlaybackPosition(session)
        val offset =
            (AppConfigOverrides.getIntOverride(AppStrings.pref_config_timeshift_duration) as? Int)
                ?.takeIf { it != 0 }?.toLong()
                ?:
                // pref offset not found
                if (channelItem != null && channelItem.channelData.timeshift_duration > 0) {
                    channelItem.channelData.timeshift_duration
                } else {
                    AppServices.getClientConfig().getInt("timeshift_buffer_duration_secs").toLong()
                }
        return now - offset
    }

    /** The earliest position the channel can be sought to; the timeshift start. */
    fun getCatchupLimit(channelItem: ChannelItem?): Long = getTimeshiftStart(channelItem)


}
