package com.symerex.platform.core.rest;

import retrofit2.http.GET;
import rx.Observable;

/**
 * Retrofit service for the server geo-fence check. A successful response means the device is
 * inside the permitted area; HTTP 403 means it is outside.
 */
public interface GeoFenceServiceApi {

  String GEO_FENCE_URL = "/core/v5/location/{carrierproductversion}/geofence.json";

  @GET(GEO_FENCE_URL)
  Observable<Void> isGeoFenced();
}
