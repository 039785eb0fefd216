package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.StreamCounterRequest;
import com.symerex.platform.core.dto.StreamCounterResponse;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Retrofit service for the concurrent-stream manager. Each play, stop or heartbeat is posted as an
 * action on one asset type.
 */
public interface StreamManagerServiceApi {

  String STREAM_ACTION_URL = "/core/v5/streammanager/{carrierproductversion}/{asset_type}/{action}.json";

  /**
   * The Authorization header is omitted if authorization is null, as is x-app-options.
   */
  @POST(STREAM_ACTION_URL)
  Observable<StreamCounterResponse> streamAction(
      @Header("x-api-key") String serviceKey,
      @Header("Authorization") String authorization,
      @Query("app_session_id") String appSessionId,
      @Path("asset_type") String assetType,
      @Path("action") String action,
      @Query("player_state") String playerState,
      @Body StreamCounterRequest request,
      @Header("x-app-options") String appOptions);
}
