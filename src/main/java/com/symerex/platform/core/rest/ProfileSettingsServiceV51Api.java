/*
 * Describes the two calls on one per-profile settings resource: a GET that reads the profile's
 * settings, narrowed by the key query value, and a POST that writes a Settings body back. Both
 * calls send the Authorization header.
 */
package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.Settings;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Retrofit service for per-profile settings (v5.1). Values travel Base64 encoded; the caller
 * encodes and decodes them.
 */
public interface ProfileSettingsServiceV51Api {

  /**
   * Both calls share this path, and profile_id is filled from each method's profileId argument.
   */
  String PROFILE_SETTINGS_URL = "/core/v5.1/accounts/{carrierproductversion}/{profile_id}/settings.json";

  @GET(PROFILE_SETTINGS_URL)
  Observable<Settings> getProfileSettings(
      @Path("profile_id") String profileId,
      @Header("Authorization") String authorization,
      @Query("key") String key);

  @POST(PROFILE_SETTINGS_URL)
  Observable<Void> postProfileSettings(
      @Path("profile_id") String profileId,
      @Header("Authorization") String authorization,
      @Body Settings settings);
}
