package d.a.a.a.b.epg

import app.analytics.RemoteLogHub
import app.epg.EpgFilterSettings as AppConfig
import app.content.AppUtils as StringUtils
import rx.Single
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.vending.VendingManager

/**
 * Channel loader that keeps only channels with play rights and, with the subscribed-only
 * filter, only channels the user is subscribed to.
 */
class FilteredChannelLoader(epgConfig: EpgTimeUtils, epgDataLoader: ChannelLoader, private val filterSettings: AppConfig) : ViewportChannelLoader(epgConfig, epgDataLoader) {

    /**
     * @return the filtered channels
     */
    override fun loadRows(): Single<List<ChannelBlock>> {

        val vm = VendingManager.getInstance()

        // The filter flag is read once per call, before the channels arrive, so a change takes
        // effect on the next load.
        val subscribedFilter = filterSettings.subscribedOnly

        return super.loadRows().map { channels ->
            RemoteLogHub.getInstance().log("EPG", EventConstants.LogLevel.DEBUG, "Subscribed Only filter: $subscribedFilter")
            // Order from the parent loader is kept. Both checks must pass, and with the filter off
            // only play rights decide.
            channels.filter { channelBlock ->
                val channel = channelBlock.channel

                // Only channels with play rights
                val isValidChannel = StringUtils.matchesListEntry("play", channel.drmRights)

                // With the subscribed-only filter, hide channels the user is not subscribed to
                val canSubscribe = !subscribedFilter || vm.isSubscribed(channel.skuIds)
                isValidChannel && canSubscribe
            }
        }
    }
}
