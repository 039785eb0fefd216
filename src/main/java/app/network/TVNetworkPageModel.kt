/*
 * Network content source that also serves as the network page's detail metadata; a null network or
 * title becomes an empty string, and the subtitle is always "Network Page".
 */
package app.network

import android.content.Context
import app.aggregator.tiles2.AggregatorTileSource
import app.detail.model.DetailMetadata
import app.network2.NetworkContentSource

class TVNetworkPageModel(
    aggregatorModel: AggregatorTileSource,
    context: Context,
    network: String?,
    networkTitle: String?
) : NetworkContentSource(aggregatorModel, context, network ?: ""), DetailMetadata {

    override val title: String = if (networkTitle != null) networkTitle else ""

    override val subtitle: String get() {
        return "Network Page"
    }

}
