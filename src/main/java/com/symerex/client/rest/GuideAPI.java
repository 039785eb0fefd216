/*
 * Declares the guide endpoints for Retrofit, which builds the implementation. Every path is a
 * constant concatenated at compile time from a host version, a service segment, the shared carrier
 * segment and a file name. The return type decides how a call runs: Observable and Single are lazy
 * and send the request only on subscribe, while Call must be run with execute() or enqueue().
 * Several methods share one URL and differ only in their parameters or response type, so Retrofit
 * tells them apart by their Java signature.
 */
package com.symerex.client.rest;

import rx.Observable;
import rx.Single;

import com.symerex.client.rest.data.NetworkResponse;
import com.symerex.client.rest.data.ProgramResponse;
import com.symerex.client.rest.data.RecommendationsResponse;
import com.symerex.client.rest.data.DalnoVik;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.RecordingInput;
import com.symerex.client.rest.data.RecordingListResponse;
import com.symerex.client.rest.data.RecordingUsageSummary;
import com.symerex.client.rest.data.RecordingsResponse;
import com.symerex.client.rest.data.SearchDetailsResponse;
import com.symerex.client.rest.data.SearchResponse;
import com.symerex.client.rest.data.SeriesResponse;
import com.symerex.client.rest.data.SuggestionResponse;
import com.symerex.client.rest.data.VideoOnDemandResponse;
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Tag;

/**
 * Retrofit service for guide data: programs, recordings, catalog details, search and
 * recommendations. The paths are relative to the base URL, and each method binds its placeholders
 * by exact name.
 *
 * A cacheTime argument goes out as the Cache-Control header (MobiRestConnector.CACHE_TIME_DEFAULT
 * is null, so no header is sent). A requestName argument is only a request tag for logging and is
 * not sent.
 */
public interface GuideAPI {

  /**
   * Two host versions. Only SERIES_DETAILS_V2_URL and SEARCH_SHARED_DETAILS_V2_URL use the 5.2
   * host; every other path uses v5.
   */
  String GUIDE_HOST = "/guide/v5";
  String GUIDE_HOST_V52 = "/guide/v5.2";

  /**
   * Annotation values must be constant expressions, so this and CoreAPI.CARRIER_PROD_VER have to
   * stay compile-time constants.
   */
  String CARRIER_PROD_VER = CoreAPI.CARRIER_PROD_VER;

  /**
   * For example, PROGRAMS_URL is "/guide/v5" + "/programs" + CARRIER_PROD_VER + "/programs.json".
   */
  String PROGRAMS_URL = GUIDE_HOST + "/programs" + CARRIER_PROD_VER + "/programs.json";
  String PROGRAM_DETAILS_URL = GUIDE_HOST + "/programs" + CARRIER_PROD_VER + "/details.json";
  String RECORDED_PROGRAM_DETAILS_URL = GUIDE_HOST + "/recordings" + CARRIER_PROD_VER + "/programs/details.json";
  String MANAGE_RECORDING_URL = GUIDE_HOST + "/recordings" + CARRIER_PROD_VER + "/{profile_id}/{action}.json";
  /**
   * The recording paths that take a tenant put it ahead of the profile id.
   */
  String LIST_ALL_RECORDINGS_URL = GUIDE_HOST + "/recordings" + CARRIER_PROD_VER + "/{tenant}/{profile_id}/recordings.json";
  String LIST_SINGLE_RECORDING_URL = GUIDE_HOST + "/recordings" + CARRIER_PROD_VER + "/{tenant}/{profile_id}/recording.json";
  String MANAGE_SERIES_RECORDING_URL = GUIDE_HOST + "/recordings" + CARRIER_PROD_VER + "/{profile_id}/series/{action}.json";
  String USAGE_SUMMARY_URL = GUIDE_HOST + "/recordings" + CARRIER_PROD_VER + "/{tenant}/{profile_id}/usage_summary.json";
  String SERIES_DETAILS_URL = GUIDE_HOST + "/ondemand" + CARRIER_PROD_VER + "/series/details.json";
  /**
   * The same file name as SERIES_DETAILS_URL, under the 5.2 host.
   */
  String SERIES_DETAILS_V2_URL = GUIDE_HOST_V52 + "/ondemand" + CARRIER_PROD_VER + "/series/details.json";
  /**
   * No carrier segment: series metadata that does not depend on the selected VID.
   */
  String SERIES_DETAILS_VIDLESS_URL = GUIDE_HOST + "/ondemand/series/details.json";
  /**
   * Two getSharedRefDetails overloads use this path with different query sets.
   */
  String SHARED_REF_DETAILS_URL = GUIDE_HOST + "/ondemand" + CARRIER_PROD_VER + "/shared.json";
  String ON_DEMAND_URL = GUIDE_HOST + "/ondemand" + CARRIER_PROD_VER + "/vod/details.json";
  String NETWORKS_URL = GUIDE_HOST + "/networks" + CARRIER_PROD_VER + "/networks.json";
  String SEARCH_URL = GUIDE_HOST + "/search" + CARRIER_PROD_VER + "/search.json";
  /**
   * The shared variants add a "shared" segment before the file name.
   */
  String SEARCH_SHARED_URL = GUIDE_HOST + "/search" + CARRIER_PROD_VER + "/shared/search.json";
  String SEARCH_DETAILS_URL = GUIDE_HOST + "/search" + CARRIER_PROD_VER + "/details.json";
  String SEARCH_SHARED_DETAILS_URL = GUIDE_HOST + "/search" + CARRIER_PROD_VER + "/shared/details.json";
  String SEARCH_SHARED_DETAILS_V2_URL = GUIDE_HOST_V52 + "/search" + CARRIER_PROD_VER + "/shared/details.json";
  String SEARCH_SUGGESTIONS_URL = GUIDE_HOST + "/search" + CARRIER_PROD_VER + "/suggestions.json";
  String RELATED_CONTENT_URL = GUIDE_HOST + "/recommendations" + CARRIER_PROD_VER + "/related.json";
  /**
   * A per-profile form of RELATED_CONTENT_URL; it returns a different response type.
   */
  String PROFILE_RELATED_CONTENT_URL = GUIDE_HOST + "/recommendations" + CARRIER_PROD_VER + "/{profile_id}/related.json";
  String RECOMMENDATIONS_URL = GUIDE_HOST + "/recommendations" + CARRIER_PROD_VER + "/{profile_id}/recommendations.json";
  /**
   * The only recommendations path with neither a profile segment nor a placeholder.
   */
  String POPULAR_URL = GUIDE_HOST + "/recommendations" + CARRIER_PROD_VER + "/popular.json";

  /**
   * Programs of one channel overlapping [startTime, startTime + duration), times in epoch seconds.
   */
  @GET(PROGRAMS_URL)
  Observable<ProgramResponse> getPrograms(
      @Tag String requestName,
      @Query("channel_ids") String channelIds,
      @Query("start_time") long startTime,
      @Query("duration") long duration);

  /**
   * A batch of programs for several channels; offset skips the programs already received.
   */
  @GET(PROGRAMS_URL)
  Call<ProgramResponse> getPrograms(
      @Tag String requestName,
      @Query("channel_ids") String channelIds,
      @Query("offset") int offset,
      @Query("start_time") long startTime,
      @Query("duration") long duration);

  /**
   * The same endpoint as fetchProgramDetails; this form streams the response as an Observable.
   */
  @GET(PROGRAM_DETAILS_URL)
  Observable<ProgramResponse> getProgramByIds(@Query("program_ids") String programIds);

  /**
   * A Single emits the one response or an error, with no completion step.
   */
  @GET(PROGRAM_DETAILS_URL)
  Single<ProgramResponse> fetchProgramDetails(@Query("program_ids") String programIds);

  /**
   * program_ids is a single string, so callers join several ids themselves.
   */
  @GET(RECORDED_PROGRAM_DETAILS_URL)
  Observable<ProgramResponse> getRecordedProgramDetails(@Query("program_ids") String programIds);

  /**
   * action is the recording operation (for example "record", "stop" or "delete"). The
   * Authorization header is omitted if authorization is null.
   */
  @POST(MANAGE_RECORDING_URL)
  Observable<Recording> manageSingleRecordings(
      @Header("Authorization") String authorization,
      @Path("profile_id") String profileId,
      @Path("action") String action,
      @Body RecordingInput recordingInput);

  /**
   * action is the series recording operation ("create", "update" or "delete"). The body names
   * the series, its channel and options; for update and delete also the rule id.
   */
  @POST(MANAGE_SERIES_RECORDING_URL)
  Observable<DalnoVik> manageSeriesRecordings(
      @Header("Authorization") String authorization,
      @Path("profile_id") String profileId,
      @Path("action") String action,
      @Body DalnoVik seriesRecording);

  /**
   * Recording quota of the profile: seconds allotted, used and available.
   */
  @GET(USAGE_SUMMARY_URL)
  Single<RecordingUsageSummary> getUsageSummary(
      @Header("Authorization") String authorization,
      @Path("tenant") String tenant,
      @Path("profile_id") String profileId);

  /**
   * Null query values are left out of the request.
   */
  @GET(LIST_ALL_RECORDINGS_URL)
  Observable<RecordingListResponse> getListAllRecording(
      @Path("tenant") String tenant,
      @Path("profile_id") String profileId,
      @Query("filter") String filter,
      @Query("offset") Integer offset,
      @Query("length") Integer length,
      @Query("program_ids") String programIds,
      @Query("channel_ids") String channelIds,
      @Query("series_ids") String seriesIds,
      @Query("recording_ids") String recordingIds,
      @Query("include_deleted") boolean includeDeleted);

  /**
   * Takes the same parameters as getListAllRecording but calls recording.json and maps the reply
   * to RecordingsResponse.
   */
  @GET(LIST_SINGLE_RECORDING_URL)
  Observable<RecordingsResponse> getListSingleRecording(
      @Path("tenant") String tenant,
      @Path("profile_id") String profileId,
      @Query("filter") String filter,
      @Query("offset") Integer offset,
      @Query("length") Integer length,
      @Query("program_ids") String programIds,
      @Query("channel_ids") String channelIds,
      @Query("series_ids") String seriesIds,
      @Query("recording_ids") String recordingIds,
      @Query("include_deleted") boolean includeDeleted);

  /**
   * The only parameter that narrows the lookup is series_ids.
   */
  @GET(SERIES_DETAILS_URL)
  Observable<SeriesResponse> getSeriesDetails(
      @Header("Cache-Control") String cacheTime,
      @Query("series_ids") String seriesIds);

  /**
   * Adds a regions query to the v5.2 series lookup.
   */
  @GET(SERIES_DETAILS_V2_URL)
  Observable<SeriesResponse> getSeriesDetailsV2(
      @Header("Cache-Control") String cacheTime,
      @Query("regions") String regions,
      @Query("series_ids") String seriesIds);

  /**
   * Sends no Cache-Control header and no regions, only the ids.
   */
  @GET(SERIES_DETAILS_VIDLESS_URL)
  Observable<SeriesResponse> getSeriesDetailsVidless(@Query("series_ids") String seriesIds);

  /**
   * Sends only regions and id. Retrofit picks between the overloads by their Java signature.
   */
  @GET(SHARED_REF_DETAILS_URL)
  Observable<SharedRefDetailsResponse> getSharedRefDetails(
      @Query("regions") String regions,
      @Query("id") String id);

  /**
   * Either one shared ref id or a comma-separated list of ids is given.
   */
  @GET(SHARED_REF_DETAILS_URL)
  Observable<SharedRefDetailsResponse> getSharedRefDetails(
      @Query("regions") String regions,
      @Query("id") String id,
      @Header("Cache-Control") String cacheTime,
      @Query("ids") String ids);

  /**
   * Calls the vod details file with inventory ids.
   */
  @GET(ON_DEMAND_URL)
  Observable<VideoOnDemandResponse> getOnDemand(@Query("inventory_ids") String inventoryIds);

  /**
   * Blocking callers use execute(); body() is null for an unsuccessful status.
   */
  @GET(NETWORKS_URL)
  Call<NetworkResponse> getNetworks(@Query("network_ids") String networkIds);

  /**
   * Each map entry becomes one query parameter; Retrofit rejects a null key or value in the map.
   */
  @GET(SEARCH_URL)
  Observable<SearchResponse> search(
      @Header("Cache-Control") String cacheTime,
      @QueryMap Map<String, String> params);

  @GET(SEARCH_SHARED_URL)
  Observable<SearchResponse> searchWithSharedGrouping(
      @Header("Cache-Control") String cacheTime,
      @QueryMap Map<String, String> params);

  @GET(SEARCH_DETAILS_URL)
  Observable<SearchDetailsResponse> searchDetails(
      @Header("Cache-Control") String cacheTime,
      @QueryMap Map<String, String> params);

  /**
   * retrySource goes out as the x-app-options header.
   */
  @GET(SEARCH_DETAILS_URL)
  Observable<SearchDetailsResponse> searchDetails(
      @Header("Cache-Control") String cacheTime,
      @Header("x-app-options") String retrySource,
      @QueryMap Map<String, String> params);

  /**
   * Like searchDetails, but on the shared-grouping path.
   */
  @GET(SEARCH_SHARED_DETAILS_URL)
  Observable<SearchDetailsResponse> searchDetailsWithSharedGrouping(
      @Header("Cache-Control") String cacheTime,
      @QueryMap Map<String, String> params);

  /**
   * The v5.2 form of searchDetailsWithSharedGrouping.
   */
  @GET(SEARCH_SHARED_DETAILS_V2_URL)
  Observable<SearchDetailsResponse> searchDetailsWithSharedGroupingV2(
      @Header("Cache-Control") String cacheTime,
      @QueryMap Map<String, String> params);

  /**
   * Adds x-app-options to the v5.2 shared-grouping details call.
   */
  @GET(SEARCH_SHARED_DETAILS_V2_URL)
  Observable<SearchDetailsResponse> searchDetailsWithSharedGroupingV2(
      @Header("Cache-Control") String cacheTime,
      @Header("x-app-options") String retrySource,
      @QueryMap Map<String, String> params);

  /**
   * length is a primitive int, so it is always sent; a null refTypes is left out.
   */
  @GET(SEARCH_SUGGESTIONS_URL)
  Observable<SuggestionResponse> searchSuggestions(
      @Query("q") String query,
      @Query("length") int length,
      @Query("ref_types") String refTypes);

  /**
   * length is again a primitive and always sent, while the string filters may be left out when
   * null.
   */
  @GET(RELATED_CONTENT_URL)
  Observable<SearchResponse> getRelatedContent(
      @Query("ref_types") String refTypes,
      @Query("ref_id") String refId,
      @Query("recommendation_type") String recommendationType,
      @Query("facets") String facets,
      @Query("length") int length,
      @Query("regions") String regions);

  /**
   * type is "series|..." or "shared_ref|..." followed by the recommendation type.
   */
  @GET(PROFILE_RELATED_CONTENT_URL)
  Observable<RecommendationsResponse> getRelatedContent(
      @Path("profile_id") String profileId,
      @Query("type") String type,
      @Header("Authorization") String authorization,
      @QueryMap Map<String, String> params);

  /**
   * offset and length are boxed Integers, so passing null leaves them out of the query.
   */
  @GET(RECOMMENDATIONS_URL)
  Observable<SearchResponse> getRecommendations(
      @Path("profile_id") String profileId,
      @Header("Authorization") String authorization,
      @Query("recommendation_type") String recommendationType,
      @Query("facets") String facets,
      @Query("offset") Integer offset,
      @Query("length") Integer length,
      @Query("regions") String regions);

  /**
   * The same URL as getRecommendations, but all filters come from the map and the reply maps to
   * RecommendationsResponse.
   */
  @GET(RECOMMENDATIONS_URL)
  Observable<RecommendationsResponse> getRecommendationsWithFilters(
      @Path("profile_id") String profileId,
      @Header("Authorization") String authorization,
      @QueryMap Map<String, String> filters);

  /**
   * No profile or authorization; all query parameters come from the map.
   */
  @GET(POPULAR_URL)
  Observable<RecommendationsResponse> getPopularityRecommendations(@QueryMap Map<String, String> params);
}
