/*
 * Retrofit interface for the aggregator service. It declares calls for tile lists, single tiles,
 * promoted items and scheduled recording episodes, returning RxJava 1 Observable or Single. The
 * string constants are tile list and tile ids that callers pass as path values. Paired methods
 * differ only in extra headers or the "__internal__" query parameter.
 */
package com.symerex.client.connect.core.aggregator.rest;

import rx.Observable;
import rx.Single;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * API class for aggregator REST calls
 */
public interface AggregatorAPI {
    /**
     * All managed-list endpoints below append their own segments to this base path.
     */
    String AGGREGATOR_PATH = "/aggregator/v5/managedlist";

    String AGGREGATOR_RECORDING_PATH = "/aggregator/v5/recording/{carrierproductversion}";

    String CHANNEL_B_TILE = "channel-b";

    String FEATURED_SCREEN = "featured-screen";
    /**
     * Each `_ENHANCED_REC` id is its base id with "-v2" added, for example "featured-screen-v2".
     */
    String FEATURED_SCREEN_ENHANCED_REC = "featured-screen-v2";

    /**
     * The out-of-home ids are the matching featured ids with "outofhome-" in front.
     */
    String OUTOFHOME_FEATURED_SCREEN = "outofhome-featured-screen";
    String OUTOFHOME_FEATURED_SCREEN_ENHANCED_REC = "outofhome-featured-screen-v2";

    String TV_FEATURED_MOVIES_SCREEN = "featured-movies-screen";
    String TV_FEATURED_SERIES_SCREEN = "featured-series-screen";
    String MOBILE_FEATURED_MUSIC_SCREEN = "featured-music-screen";
    String MOBILE_FEATURED_SPANISH_SCREEN = "featured-spanish-screen";
    String TV_FEATURED_MOVIES_SCREEN_ENHANCED_REC = "featured-movies-screen-v2";
    String TV_FEATURED_SERIES_SCREEN_ENHANCED_REC = "featured-series-screen-v2";

    String OUTOFHOME_TV_FEATURED_MOVIES_SCREEN = "outofhome-featured-movies-screen";
    String OUTOFHOME_TV_FEATURED_SERIES_SCREEN = "outofhome-featured-series-screen";
    String OUTOFHOME_TV_FEATURED_MOVIES_SCREEN_ENHANCED_REC = "outofhome-featured-movies-screen-v2";
    String OUTOFHOME_TV_FEATURED_SERIES_SCREEN_ENHANCED_REC = "outofhome-featured-series-screen-v2";

    String FEATURED_NETWORK_SCREEN = "featured-network-screen";
    String FEATURED_NETWORK_SCREEN_ENHANCED_REC = "featured-network-screen-v2";
    String FEATURED_SERVICE_SCREEN = "featured-service-screen";
    String FEATURED_SERVICE_SCREEN_ENHANCED_REC = "featured-service-screen-v2";

    String FEATURED_APPS_TILE = "featured-apps";

    String CHANNEL_LISTING = "channel-listing";
    String HOME_SCREEN = "home-screen";
    String MARKETING_TILE = "marketing-tiles";

    String FEATURED_GAMES_TILE = "featured-games";

    String SHOP_OFFERS = "shop-offers";


    /**
     * tileListId fills the path segment, and each options entry becomes a query parameter.
     * Retrofit rejects a null map, key or value with IllegalArgumentException.
     */
    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile-list-v2/{tile-list-id}.json")
    Observable<AggregatorTileListResponse> getTileListV2(@Path("tile-list-id") String tileListId,
                                                @QueryMap Map<String, String> options);

    /**
     * Returns a Single, so the result arrives once. sessionToken is sent as the Authorization
     * header exactly as given. Retrofit leaves out a query parameter whose value is null, so
     * seriesIds or offerIds can be omitted.
     */
    @GET(AGGREGATOR_RECORDING_PATH + "/{profile_id}/scheduled_episodes")
    Single<ScheduledEpisodesResponse> getScheduledDalnoVikEpisodes(@Path("profile_id") String profileId,
                                                                       @Header("Authorization") String sessionToken,
                                                                       @Query("series_ids") String seriesIds,
                                                                       @Query("offer_ids") String offerIds);

    /**
     * Same URL as getPromotedItems plus an "__internal__" query carrying profileId. An id of "abc"
     * requests tile/promoted-items-abc.json, with the id URL-encoded.
     */
    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile/promoted-items-{id}.json")
    Observable<AggregatorTileListResponse.Tiles> getPromotizrPromotedItems(
            @Header("Cache-Control") String cacheControl,
            @Path("id") String id,
            @Query("__internal__") String profileId,
            @Query("config_params") String configParams);

    /**
     * Retrofit skips a null header, so passing null for cacheControl sends no Cache-Control
     * header.
     */
    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile/promoted-items-{id}.json")
    Observable<AggregatorTileListResponse.Tiles> getPromotedItems(
            @Header("Cache-Control") String cacheControl,
            @Path("id") String id,
            @Query("config_params") String configParams);

    /**
     * Same tile URL as getTile, plus the profileId sent as the "__internal__" query parameter.
     */
    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile/{tile-id}.json")
    Observable<AggregatorTileListResponse.Tiles> getPromotizrTile(
            @Path(value = "tile-id") String tileId,
            @Query("__internal__") String profileId,
            @Query("config_params") String configParams);

    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile/{tile-id}.json")
    Observable<AggregatorTileListResponse.Tiles> getTile(@Path(value = "tile-id") String tileId,
                                                @Query("config_params") String configParams);

    /**
     * This overload sends its cacheControl argument in an "x-app-options" header, not in
     * Cache-Control.
     */
    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile/{tile-id}.json")
    Observable<AggregatorTileListResponse.Tiles> getTile(@Header("x-app-options") String cacheControl,
                                                @Path(value = "tile-id") String tileId,
                                                @Query("config_params") String configParams);

    /**
     * Fetches the fixed home-screen.json list, whose id equals HOME_SCREEN, instead of a list id
     * given by the caller.
     */
    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile-list/home-screen.json")
    Observable<AggregatorTileListResponse> getPromotizrTiles(
            @Header("Cache-Control") String cacheControl,
            @Query("__internal__") String profileId,
            @Query("config_params") String configParams);

    /**
     * If options also contains an "__internal__" key, Retrofit sends both values, because query
     * parameters are appended rather than replaced.
     */
    @GET(AGGREGATOR_PATH + "/{carrierproductversion}/tile-list-v2/{tile-list-id}.json")
    Observable<AggregatorTileListResponse> getPromotizrTileListV2(
            @Header("Cache-Control") String cacheControl,
            @Path("tile-list-id") String tileListId,
            @Query("__internal__") String profileId,
            @QueryMap Map<String, String> options);

}
