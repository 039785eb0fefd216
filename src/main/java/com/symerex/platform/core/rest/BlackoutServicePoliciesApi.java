package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.TsBlackoutPolicy;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Retrofit service for blackout policies of one channel over a time range. Start and end are
 * ISO 8601 UTC times.
 */
public interface BlackoutServicePoliciesApi {

  String BLACKOUT_POLICIES_RANGE_URL = "/core/v5/blackout/{carrierproductversion}/{call_sign}/policies.json";

  @GET(BLACKOUT_POLICIES_RANGE_URL)
  Observable<List<TsBlackoutPolicy>> getBlackoutPoliciesForRange(
      @Path("call_sign") String callSign,
      @Query("start") String start,
      @Query("end") String end,
      @Query("zip_code") String zipCode,
      @Query("device_type") String deviceType);

  /** Policies in force at one ISO 8601 UTC time (the live check, polled during playback). */
  @GET(BLACKOUT_POLICIES_RANGE_URL)
  Observable<List<TsBlackoutPolicy>> getBlackoutPolicies(
      @Path("call_sign") String callSign,
      @Query("timestamp") String timestamp,
      @Query("zip_code") String zipCode,
      @Query("device_type") String deviceType);
}
