/*
 * Retrofit interface declaring one call that fetches alerts as an RxJava Single.
 */
package com.symerex.client.connect.core.eas.rest;

import rx.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface EAS {

    /**
     * The countryCode argument is substituted into the {fipscode} path segment.
     */
    @GET("/core/v5/eas/{carrierproductversion}/alerts/{fipscode}.json")
    Single<Alert> getAlerts(@Path("fipscode") String countryCode);
}
