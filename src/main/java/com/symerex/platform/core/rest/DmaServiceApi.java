package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.DmaResponse;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import rx.Single;

/**
 * Retrofit service for the DMA (designated market area) lookup. The zip code is optional; without
 * it the server resolves the DMA from the caller's IP address.
 */
public interface DmaServiceApi {

  String DMA_URL = "/core/v5/location/{carrierproductversion}/dma.json";

  /**
   * contentType goes out as the x-app-options header, which the retry interceptors read as the
   * request source ("account" for dma.json).
   */
  @GET(DMA_URL)
  Single<DmaResponse> getDMA(
      @Header("x-app-options") String contentType,
      @Query("zip_code") String zipCode,
      @Query("ip_address") String ipAddress,
      @Header("Authorization") String authorization);
}
