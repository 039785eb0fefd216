/*
 * Declares a Retrofit service for the Local Now endpoints. Each method takes the full endpoint
 * address as its first argument through @Url, adds the remaining arguments as query parameters,
 * and returns an RxJava type that a caller subscribes to in order to run the request.
 */
package com.symerex.client.connect.core.media.localnow;

import app.localnow.session.model.ModelBundle;
import app.localnow.session.model.HeartbeatResponse;
import app.localnow.session.model.StartSessionResponse;

import rx.Observable;
import rx.Single;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface LocalNowAPI {

    @GET
    Observable<ModelBundle> getLocateExperience(
            @Url String service,
            @Query("apiKey") String apiKey,
            @Query("latitude") String lat,
            @Query("longitude") String longi,
            @Query("zipcode") String zipcode);


    /**
     * The response type is plain Object, so the caller gets it without a typed model.
     */
    @GET
    Observable<Object> getAllExperiences(
            @Url String service,
            @Query("apiKey") String apiKey);


    /**
     * A Single emits exactly one StartSessionResponse or one error.
     */
    @GET
    Single<StartSessionResponse> startSession(
            @Url String service,
            @Query("apiKey") String apiKey,
            @Query("sessionId") String sessionId,
            @Query("deviceType") String deviceType,
            @Query("platform") String platform,
            @Query("model") String model);

    /**
     * A POST with no request body: the apiKey query parameter is the only data sent.
     */
    @POST
    Single<HeartbeatResponse> sessionHeartbeat(
            @Url String service,
            @Query("apiKey") String apiKey);

}
