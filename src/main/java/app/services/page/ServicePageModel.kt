package app.services.page

import android.content.Context
import app.aggregator.tiles2.AggregatorTileSource
import app.detail.model.DetailMetadata
import app.featured.FeaturedAggregator

/**
 * Model for tiles shown on a Network Service landing page.
 *
 * @param aggregatorModel    the aggregator model that supplies the tiles
 * @param context            the Context in which this page will be shown
 * @param serviceOfferIds    the ServiceOfferIds to filter this page by
 * @param serviceTitle       the title to be shown as the page title
 */
internal class ServicePageModel(aggregatorModel: AggregatorTileSource, context: Context, serviceOfferIds: String?, private val serviceTitle: String?) : FeaturedAggregator(aggregatorModel, context, serviceOfferIds ?: ""), DetailMetadata {
    /**
     * A null title shows as "". A null serviceOfferIds is passed to the aggregator as "".
     */
    override val title: String
        get() = serviceTitle ?: ""

    /**
     * This is a fixed label, the same text as ServiceFragment's screenName.
     */
    override val subtitle: String
        get() = "Service Page"
}
