/*
 * Turns a stream of aggregator tiles into loaded TileSection rows. A subclass supplies the tiles
 * through fetchTiles. fetchModules keeps tiles that have items or a query and match any requested
 * id. It builds a DataSourceSection for tiles with app items and an AggregatorSection for the
 * rest, loads it, and converts it into a TileSection after template filtering. tilesById is shared
 * state: TileFetchCallback clears it on subscribe, the flatMap step fills it per tile, and the map
 * step reads it to find each loaded section's tile. Sections that fail to load are dropped through
 * TileErrorHandler.
 */
package app.aggregator.tiles

import android.content.Context
import app.search.sources.SectionSourceFactory
import d.a.a.a.b.tiles.TileSection
import app.sections.impl.AggregatorSection
import app.sections.impl.DataSourceSection
import app.sections.impl.Section
import app.analytics.RemoteLogHub
import app.datasource.RecentsRelatedSource as RelatedToRecents
import app.datasource.TemplateDataFilter
import app.di.AppComponent
import app.aggregator.tiles2.AggregatorTileSource
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.vending.VendingManager
import app.track.model.StringUtils
import rx.Observable
import rx.internal.util.ScalarSynchronousObservable
import rx.schedulers.Schedulers

/**
 * clientConfig and vendingManager default to app-wide instances and are read only when filtering
 * the services row.
 */
abstract class AggregatorTileLoader(
        private val aggregatorModel: AggregatorTileSource,
        context: Context,
        private val clientConfig: ClientConfig = (AppManager.component as AppComponent.RestClientComponent).getClientConfig(),
        private val vendingManager: VendingManager = VendingManager.getInstance()
) : AbstractModuleLoader() {

    /**
     * Public so the companion's logDebug can log through any loader instance.
     */
    val logger2 = RemoteLogHub.getInstance()
    private var appContext: Context? = null

    /**
     * Keyed by the decimal string of a tile's hashCode(), the same value assigned as its section's
     * sectionId; a later tile with the same key replaces the earlier entry.
     */
    var tilesById: MutableMap<String, AggregatorTileListResponse.Tiles>? = null
    private var sectionHelper: SectionFactory? = null
    private var templateResolver: SectionSourceFactory? = null

    init {
        // Only the application context is kept, not the context passed in.
        this.appContext = context.applicationContext
        this.tilesById = HashMap()
        this.sectionHelper = SectionFactory()
        this.templateResolver = SectionSourceFactory()
    }

    /**
     * With no sectionIds every tile that has items or a query passes the filter; the stream can
     * emit null when the loaded section type is not handled in the map step.
     */
    override fun fetchModules(vararg sectionIds: String): Observable<TileSection?> {
        val ids = StringUtils.toList(*sectionIds)

        return fetchTiles(appContext!!, aggregatorModel)
                // log fetching tiles and clear the tile cache
                .doOnSubscribe(TileFetchCallback(0, this))
                // log finished fetching tiles
                .doOnCompleted(TileFetchCallback(1, this))
                .observeOn(Schedulers.newThread())
                .filter { tiles ->
                    var allow = StringUtils.isNotEmpty(tiles!!.tile_items) || StringUtils.isNotEmpty(tiles.tile_query)
                    // Ids match by substring, not equality: with ids ["movies"], a tile id
                    // "featured_movies" is kept and "services" is dropped.
                    if (allow && ids.isNotEmpty()) {
                        allow = false
                        for (id in ids) {
                            if (tiles.id!!.contains(id)) {
                                allow = true
                                break
                            }
                        }
                    }
                    allow
                }
                .flatMap({ tiles ->
                    val sectionId = tiles!!.hashCode().toString()
                    var section: Section? = null

                    val templateId = sectionHelper!!.resolveLayout(tiles)
                    // Stored before loading, because the map step looks the tile up by sectionId
                    // after the section emits.
                    tilesById!![sectionId] = tiles

                    if (sectionHelper!!.hasAppItems(tiles)) {
                        val metadata = sectionHelper!!.findExtendedMetadata("tile_id", tiles)
                        // A "tile_id" extended metadata value, when present, replaces tiles.id as
                        // the source identifier.
                        val dataSource = templateResolver!!.createUrlSource(metadata?.field_value ?: tiles.id, tiles.tile_query)
                        // Both the wrapper and its dataSource must be non-null; otherwise section
                        // stays null and the tile produces no row.
                        if (dataSource != null && dataSource.dataSource != null) {
                            section = DataSourceSection(dataSource.dataSource, dataSource.data)
                            section.sectionId = sectionId
                            section.templateId = templateId
                        }
                        if (section == null) {
                            logger2.log(tag, EventConstants.LogLevel.INFO, "Aggregator section not supported: " + tiles.tile_name)
                        } else {
                            logger2.log(tag, EventConstants.LogLevel.INFO, "App data source recognized: " + tiles.tile_name + " " + tiles.tile_query)
                        }
                    } else {
                        logger2.log(tag, EventConstants.LogLevel.INFO, "Aggregator provided data for section: " + tiles.tile_name)
                        section = AggregatorSection(tiles)
                        section.sectionId = sectionId
                        section.templateId = templateId
                    }

                    // An unsupported tile yields an empty stream instead of an error, so the
                    // remaining tiles still load.
                    when (section) {
                        null -> Observable.empty<Section>()
                        else -> {
                            // After load() completes the section itself is emitted; a load error
                            // is logged and swallowed by TileErrorHandler, so one failing tile
                            // does not end the whole stream.
                            val observable = section.load()
                                    .andThen(ScalarSynchronousObservable.create<Section>(section))
                                    .onErrorResumeNext(TileErrorHandler(tiles))
                            // Aggregator sections are not moved to io and load on the newThread
                            // scheduler set by observeOn above.
                            if (sectionHelper!!.hasAppItems(tiles)) {
                                logDebug(this@AggregatorTileLoader, "Loading: " + tiles.tile_name + " query: " + tiles.tile_query)
                                // Sections backed by app data sources are subscribed on the io scheduler
                                observable.subscribeOn(Schedulers.io())
                            } else {
                                observable
                            }
                        }
                    }
                }).map({ section ->
                    logDebug(this@AggregatorTileLoader, "~~~ Loaded: $section")
                    // Stays null for section types other than the two handled below.
                    var tileSection: TileSection? = null

                    when (section) {
                        is DataSourceSection -> {
                            val templateId = section.templateId
                            val filteredItems = TemplateDataFilter.filterByTemplate(templateId, section.loadedItems)
                            var lastRelatedToSeriesQuery = ""
                            var tiles: AggregatorTileListResponse.Tiles? = null
                            // When the sectionId is null or unmapped, tiles stays null and the
                            // query is treated as empty, so no placeholder is replaced.
                            section.sectionId?.run {
                                tiles = tilesById!![this]
                                lastRelatedToSeriesQuery = tiles?.tile_query ?: ""
                            }
                            // The rename writes into the Tiles object held in tilesById, so it
                            // lasts until the next fetch clears the map. The checks run in order,
                            // so a query containing both "related_to_series" and "related_titles"
                            // uses the series branch.
                            if (tiles != null && StringUtils.hasItems(filteredItems)) {
                                if (lastRelatedToSeriesQuery.contains("related_to_series")) {
                                    // The row data source is built from a recent item
                                    val recentItem = (section.dataSource as RelatedToRecents).lastContent
                                    // The subtitle is preferred as the series name; an empty
                                    // subtitle falls back to the title.
                                    val seriesName = if (StringUtils.isNotEmpty(recentItem.subtitle)) recentItem.subtitle else recentItem.title
                                    // Replace "{SERIES}" in tile_name with the recent item's series name.
                                    tiles!!.tile_name = tiles!!.tile_name.replace("{SERIES}", seriesName, false)
                                } else if (lastRelatedToSeriesQuery.contains("related_to_movies")) {
                                    // The row data source is built from a recent item
                                    val recentItem = (section.dataSource as RelatedToRecents).lastContent
                                    val movieTitle = recentItem.title
                                    // Replace "{TITLE}" in tile_name with the recent item's title.
                                    tiles!!.tile_name = tiles!!.tile_name.replace("{TITLE}", movieTitle, false)
                                } else if (lastRelatedToSeriesQuery.contains("related_titles")) {
                                    // The row data source is built from a recent item
                                    val recentItem = (section.dataSource as RelatedToRecents).lastContent
                                    // For "related_titles", the subtitle is used only for SERIES
                                    // items with a non-empty subtitle; movies and others use the
                                    // title.
                                    val tileTitle = if (recentItem.dataType == ContentData.Type.SERIES && StringUtils.isNotEmpty(recentItem.subtitle)) recentItem.subtitle else recentItem.title
                                    // Replace "{TITLE}" in tile_name with the recent item's title.
                                    tiles!!.tile_name = tiles!!.tile_name.replace("{TITLE}", tileTitle, false)
                                }
                            }
                            // tiles may be null here when the section had no mapped tile.
                            tileSection = sectionHelper!!.createSection(filteredItems, tiles)
                        }
                        is AggregatorSection -> {
                            val templateId = section.templateId
                            var filteredItems = TemplateDataFilter.filterByTemplate(templateId, section.items)
                            val actualId = section.sectionId
                            val tileId = section.tiles.id
                            // The tile is read back from tilesById by sectionId, the same lookup
                            // the data-source branch uses.
                            val tiles = tilesById!![actualId]

                            // Filter out unsubscribed services only if it's the "services" row
                            if ("services".equals(tileId, ignoreCase = true)) {
                                if (clientConfig.getBoolean("hide_unsubscribed_services")) {
                                    val availableOffers = ArrayList<ContentData>()
                                    for (item in filteredItems) {
                                        var available = true
                                        // Items that are not services are always kept. A service
                                        // is kept only if any of its offerIds is among the active
                                        // subscriptions: offerIds [a, b] with subscriptions [b]
                                        // keeps it.
                                        if (ContentData.Type.SERVICE == item.dataType) {
                                            available = false

                                            // Determine whether or not the service is subscribed
                                            val serviceData = item.getServiceData()
                                            if (serviceData != null) {
                                                // With no active subscriptions, every service item
                                                // is dropped, and service items with no service data
                                                // are dropped too.
                                                val subscriptions = vendingManager.activeSubscriptions

                                                if (subscriptions.isNotEmpty()) {
                                                    for (id in serviceData.offerIds) {
                                                        if (subscriptions.contains(id)) {
                                                            available = true
                                                            break
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // With three items and one surviving, the row ends up
                                        // empty; with two surviving, both are shown.
                                        if (available) {
                                            availableOffers.add(item)
                                        }
                                    }
                                    // A row left with a single item is hidden
                                    filteredItems = if (availableOffers.size == 1) emptyList() else availableOffers
                                }
                            }

                            tileSection = sectionHelper!!.createSection(filteredItems, tiles)
                        }
                    }
                    tileSection
                })
    }

    /**
     * Called once per fetchModules call when the chain is built, whereas the tilesById clear runs
     * later, at subscription time.
     */
    abstract fun fetchTiles(context: Context, aggregatorModel: AggregatorTileSource): Observable<AggregatorTileListResponse.Tiles>

    companion object {
        val tag: String = AggregatorTileLoader::class.java.name

        fun logDebug(owner: AggregatorTileLoader, message: String) {
            owner.logger2.log(tag, EventConstants.LogLevel.DEBUG, message)
        }
    }

}
