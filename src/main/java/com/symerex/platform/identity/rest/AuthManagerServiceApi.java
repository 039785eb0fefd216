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

  String RENEW_URL = "/identity/v5/auth/{carrierproductversion}/renew.json";
  String PROFILE_TOKENS_URL = "/identity/v5/auth/{carrierproductversion}/{profile_id}/tokens.json";

  /**
   * Renews the access token with the refresh token. With ipAddress set, the renewed token is bound
   * to that external address.
   */
  @POST(RENEW_URL)
  Observable<Token> renewToken(
      @Header("x-app-options") String appOptions,
      @Body TokensRequest request);

  /**
   * Exchanges the current access token for a token of another profile of the same account.
   */
  @POST(PROFILE_TOKENS_URL)
  Observable<Token> switchProfile(
      @Header("x-app-options") String appOptions,
      @Path("profile_id") String profileId,
      @Body TokensRequest request);
}
