package com.symerex.client.connect.core.login.mobiidm;

import com.symerex.platform.identity.dto.Token;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit service of the IDM (identity) login. The appOptions arguments go out as the
 * x-app-options header, which the retry interceptors read as the request source.
 */
public interface IdmAuthAPI {

	String IDM_HOST = "/identity/v5/idm/{carrierproductversion}";

	String OAUTH_TOKEN_URL = IDM_HOST + "/oauth/tokens.json";
	String OAUTH_RENEW_URL = IDM_HOST + "/oauth/renew.json";
	String OAUTH_USER_INFO_URL = IDM_HOST + "/oauth/tokeninfo/user";
	String AUTH_TOKEN_URL = "/identity/v5/auth/{carrierproductversion}/tokens.json";
	String LOGOUT_URL = IDM_HOST + "/oauth/logout.json";

	/**
	 * First pass: the IDM token for the user's credentials.
	 */
	@POST(OAUTH_TOKEN_URL)
	Call<Token> getOAuthToken(@Body TokenRequestPostData postData);

	@GET(OAUTH_USER_INFO_URL)
	Call<IdmUserData> getOAuthUserInfo(
			@Header("x-app-options") String appOptions,
			@Query("access_token") String accessToken);

	/**
	 * The service token, either from credentials (single pass) or in exchange for an IDM token
	 * (second pass).
	 */
	@POST(AUTH_TOKEN_URL)
	Call<Token> getAuthTokenFromIdmAuth(
			@Header("x-app-options") String appOptions,
			@Body TokenRequestPostData postData);

	@POST(OAUTH_RENEW_URL)
	Call<Token> getRenewedOAuthToken(
			@Header("x-app-options") String appOptions,
			@Body TokenRequestPostData postData);

	@POST(LOGOUT_URL)
	Call<Void> logout(
			@Header("Authorization") String authorization,
			@Query("ext_credential") String extCredential);
}
