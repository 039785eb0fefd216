/*
 * Fetches aggregator tiles through AggregatorAPI and turns the responses into streams of Tiles
 * entries. List requests get their shared parameters from addDefaultParams, and their responses
 * then pass through tileValidator, which swaps each tile name for its dictionary entry and emits
 * the tiles one by one. fetchTileListPages repeats the request, following next_tile_id, until the
 * server stops returning one; the other fetch methods make a single request.
 */
package app.aggregator.tiles2

import app.track.model.CollectionUtils
import app.base.AppServices
import app.analytics.RemoteLogHub
import app.content.AppUtils
import app.content.ConfigParamsBuilder
import app.content.FilterManager
import app.content.VendingSkus
import app.content.dictionary.Dictionary
import app.di.AppComponent
import app.subscribe.TimeUtil
import app.content.util.ContentUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.aggregator.rest.Tile
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.rest.MobiRestConnector
import rx.Emitter
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1

class AggregatorTileRepository
constructor(val aggregatorApi: AggregatorAPI) : AggregatorTileSource {
    override fun fetchShopOffers(): Observable<List<Tile>> {
        // TileItemsExtractor flattens the response into its tile_items, and toList emits them as
        // one list only after the request completes.
        val offers = aggregatorApi.getTile("shop-offers", AppUtils.getEncodedDeviceParams())
                .flatMap(TileItemsExtractor)
                .toList()
        return offers
    }

    override fun fetchTile(tileId: String): Observable<AggregatorTileListResponse.Tiles> {
        // The raw response is returned without default parameters or tileValidator, so tile names
        // stay untranslated.
        return aggregatorApi.getTile(tileId, AppUtils.getEncodedDeviceParams())
    }

    override fun fetchTileList(tileListId: String): Observable<AggregatorTileListResponse.Tiles> {
        return fetchTileListPages(tileListId, ConfigParamsBuilder())
    }

    override fun fetchPromotedItems(offerId: String): Observable<AggregatorTileListResponse.Tiles> {
        return aggregatorApi.getPromotedItems(MobiRestConnector.CACHE_TIME_DEFAULT, offerId, AppUtils.getEncodedDeviceParams())
    }

    override fun fetchTileListV2(tileListId: String): Observable<AggregatorTileListResponse.Tiles> {
        val launchParams = ConfigParamsBuilder()
        addDefaultParams(launchParams)
        // One request without length or next_tile_id; any next_tile_id in the response is not
        // followed.
        return aggregatorApi.getTileListV2(tileListId, launchParams.toConfigMap()).flatMap(tileValidator)
    }

    // Loads the tile list page by page until the response has no next tile id.
    override fun fetchTileListPages(tileListId: String, params: ConfigParamsBuilder): Observable<AggregatorTileListResponse.Tiles> {
        // The loop inside create runs on the subscribing thread and blocks it for each page;
        // BUFFER keeps emitted pages while downstream is slower.
        return Observable.create(Action1<Emitter<AggregatorTileListResponse>> { emitter ->
            var pageSize = AppServices.getClientConfig().getInt("featured_screen_first_page_length")
            // Starts empty so the first request carries no next_tile_id.
            var nextTileId: String? = ""
            do {
                // The same builder is reused across pages. With a first page length of 10 and a
                // next page length of 20, the requests ask for 10, then 20 each time.
                params.put("length", pageSize.toString())
                if (CollectionUtils.isNotEmpty(nextTileId)) {
                    params.put("next_tile_id", nextTileId!!)
                }
                try {
                    RemoteLogHub.getInstance().log("c", EventConstants.LogLevel.DEBUG, "Load next aggregator batch")
                    // Runs for every page; regions and offer_ids are added only when absent, so
                    // values the caller already put in params are kept.
                    addDefaultParams(params)
                    val tilesBatch = aggregatorApi.getTileListV2(tileListId, params.toConfigMap())
                    val response = tilesBatch.toBlocking().first()
                    RemoteLogHub.getInstance().log("c", EventConstants.LogLevel.DEBUG, "Loaded batch")

                    // When next_tile_id is empty the loop ends after this page is emitted.
                    nextTileId = response.next_tile_id
                    emitter.onNext(response)
                } catch (e: Exception) {
                    // A failed page ends the stream with an error and no onCompleted; pages
                    // already emitted stay delivered.
                    emitter.onError(e)
                    return@Action1
                }

                pageSize = AppServices.getClientConfig().getInt("featured_screen_next_page_length")
            } while (CollectionUtils.isNotEmpty(nextTileId))
            emitter.onCompleted()
        }, Emitter.BackpressureMode.BUFFER)
                .flatMap(tileValidator)
    }

    companion object {
        val NON_ALPHANUMERIC = Regex("[^A-Za-z0-9]")
        @JvmField
        var childModuleData: List<ContentData>? = null

        @JvmStatic
        fun setChildModuleData(childModuleData: List<ContentData>) {
            AggregatorTileRepository.childModuleData = childModuleData
        }

        /**
         * Adds the parameters shared by tile list calls to params, changing it in place.
         */
        fun addDefaultParams(params: ConfigParamsBuilder) {
            if (!params.containsKey("regions")) {
                val regionsCsv = (AppManager.component as AppComponent.RestClientComponent).profileManager.sortedUserRegion
                params.putParam("regions", regionsCsv)
            }
            val drm = AppManager.getPlayKey()
            params.putParam("drm_rights", drm)

            val rating = FilterManager.getChildProtectionRatingLabel()
            if (!rating.isNullOrEmpty()) {
                params.putParam("child_protection_rating", rating)
            }
            if (AppUtils.supportsTimezoneFilter()) {
                params.putParam("timezone", TimeUtil.getTimezoneOffset())
            }
            if (!params.containsKey("offer_ids")) {
                val myOffers = VendingSkus.getOwnedSkus()
                if (CollectionUtils.hasItems(myOffers)) {
                    val offerIdsCsv = CollectionUtils.listToSortedCsv(myOffers)
                    params.putParam("offer_ids", offerIdsCsv)
                }
            }

            val range = ContentUtils.createTimeRange(false, true)
            params.putParam("start_time", range.startTime.toString())
            params.putParam("timeslice", range.timeslice.toString())
        }
    }

    // Replaces each tile name with its dictionary translation.
    val tileValidator = Func1<AggregatorTileListResponse, Observable<AggregatorTileListResponse.Tiles>> { response ->
        if (CollectionUtils.isEmpty(response.tiles)) {
            // An empty tile list yields an empty stream, so flatMap adds nothing for that
            // response.
            Observable.empty()
        } else {
            for (tile in response.tiles) {
                val tileName: String = tile.tile_name
                // A tile named "Top Picks!" gives the key aggregator_top_picks_, since the space
                // and the exclamation mark each become an underscore.
                val tileNameKey = "aggregator_" + tileName.toLowerCase().replace(NON_ALPHANUMERIC, "_")
                val translation: String = Dictionary.getInstance().lookup(tileNameKey, tileName)
                // The tile object itself is changed, so the response holds the translated names
                // afterwards.
                tile.tile_name = translation
            }
            Observable.from(response.tiles)
        }
    }

    internal object TileItemsExtractor : Func1<AggregatorTileListResponse.Tiles, Observable<Tile>> {
        override fun call(tiles: AggregatorTileListResponse.Tiles): Observable<Tile> {
            // Tiles without items contribute nothing to the flattened stream.
            return if (CollectionUtils.hasItems(tiles.tile_items)) {
                Observable.from(tiles.tile_items)
            } else {
                Observable.empty()
            }
        }
    }
}
