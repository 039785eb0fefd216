package com.symerex.platform.identity.rest;

import com.symerex.platform.identity.dto.Token;
import com.symerex.platform.identity.dto.TokensRequest;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Retrofit service of the identity auth manager.
 */
public interface AuthManagerServiceApi {

  String VALIDATE_PIN_URL = "/identity/v5/auth/{carrierproductversion}/{profile_id}/validate.json";

  /**
   * Checks the account PIN. A valid PIN answers with a token carrying both an access and a refresh
   * token.
   */
  @POST(VALIDATE_PIN_URL)
  Observable<Token> validatePin(
      @Path("profile_id") String profileId,
      @Header("Authorization") String authorization,
      @Body TokensRequest request);
}
