/*
 * Declares the Retrofit calls that read and add a profile's recently watched items. Both use one
 * URL and differ only in HTTP method, and each call takes the profile id for the path and the
 * Authorization header value.
 */
package com.symerex.client.rest;

import com.symerex.client.rest.data.RecentsPostData;
import com.symerex.client.rest.data.RecentsResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Completable;
import rx.Observable;

/**
 * Retrofit service for per-profile preferences kept on the server (recently watched items).
 */
public interface PrefsAPI {

  String PREFS_HOST = "/prefs/v5";

  /**
   * The {profile_id} segment is filled from the profileId argument, and CoreAPI.CARRIER_PROD_VER
   * sits between "/recents" and the profile id.
   */
  String RECENTS_URL = PREFS_HOST + "/recents" + CoreAPI.CARRIER_PROD_VER + "/{profile_id}/recents.json";

  /**
   * Null query values are left out of the request.
   */
  @GET(RECENTS_URL)
  Observable<RecentsResponse> getRecents(
      @Path("profile_id") String profileId,
      @Header("Authorization") String authorization,
      @Query("ref_type") String refType,
      @Query("completed") String completed,
      @Query("ref_id") String refId,
      @Query("limit") String limit);

  @POST(RECENTS_URL)
  Completable addRecents(
      @Path("profile_id") String profileId,
      @Header("Authorization") String authorization,
      @Body RecentsPostData postData);
}
