/*
 * Declares the Retrofit endpoints the client calls on its core and proxy servers: each method's
 * annotation picks the HTTP verb and one of the path templates built from the constants at the
 * top, and its parameters fill path segments, query string, headers and JSON body. Return types
 * mix RxJava 1 Single, Observable and Completable, which need an RxJava call adapter and send
 * nothing until subscribed, with plain Call objects the caller must execute or enqueue. Every call
 * that puts a profile or account id in the path except getIPVerified also takes an Authorization
 * header.
 */
package com.symerex.client.rest;

import rx.Completable;
import rx.Observable;
import rx.Single;

import com.google.gson.JsonObject;
import com.symerex.client.rest.data.AddProfilePostData;
import com.symerex.client.rest.data.AppCheck;
import com.symerex.client.rest.data.CancelPostData;
import com.symerex.client.rest.data.IpVerificationResponse;
import com.symerex.client.rest.data.OfferDetailsResponse;
import com.symerex.client.rest.data.OfferIdsResponse;
import com.symerex.client.rest.data.ParentalControl;
import com.symerex.client.rest.data.PartnerAccount;
import com.symerex.client.rest.data.PrepaidBillingDetailsData;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.rest.data.ProfileListResponse;
import com.symerex.client.rest.data.PurchasePostData;
import com.symerex.client.rest.data.PurchasedResponse;
import com.symerex.client.rest.data.RelatedOffersResponse;
import com.symerex.client.rest.data.TemplateResponse;
import com.symerex.client.rest.data.TransactionResponse;
import com.symerex.client.rest.data.UpdateAdvancedPaymentPostData;
import com.symerex.client.rest.data.UpdateAdvancedPaymentResponse;
import com.symerex.client.rest.data.UpdatePinPostData;
import com.symerex.client.rest.data.VersionCheck;
import com.symerex.client.rest.data.Vids;
import com.symerex.client.rest.data.ZoneId;
import com.symerex.client.rest.data.ab.ABConfig;
import com.symerex.client.rest.data.device.Device;
import com.symerex.client.rest.data.device.DeviceListResponse;
import com.symerex.client.rest.data.remotelogging.RemoteLoggingConfigData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CoreAPI {

  /**
   * Both hosts start with '/', so Retrofit resolves every path from the root of the base URL's
   * host and drops any path the base URL carries.
   */
  String CORE_HOST = "/core/v5";
  String PROXY_HOST = "/proxy/v5";

  String CARRIER_PROD_VER = "/{carrierproductversion}";

  String GET_VID_LIST_URL = CORE_HOST + "/vids/{product_group}/vid_list.json";
  String GET_VERSION_CHECK_URL = CORE_HOST + "/apps/{product_group}/version_check.json";
  /**
   * For example, this expands to
   * /core/v5/config/{carrierproductversion}/{media_class}/{transport}/url_template.json, with
   * media_class and transport filled by getTemplate.
   */
  String GET_TEMPLATE_URL = CORE_HOST + "/config" + CARRIER_PROD_VER + "/{media_class}/{transport}/url_template.json";
  String GET_RELATED_OFFERS_URL = CORE_HOST + "/offer" + CARRIER_PROD_VER + "/related_offers.json";
  String GET_OFFER_IDS_URL = CORE_HOST + "/offer" + CARRIER_PROD_VER + "/offers/{offer_type}.json";
  String GET_OFFER_DETAILS_URL = CORE_HOST + "/offer" + CARRIER_PROD_VER + "/offers.json";
  String GET_APP_CHECK_URL =  CORE_HOST + "/config" + CARRIER_PROD_VER + "/app_check.json";
  String GET_CLIENT_CONFIG_URL = CORE_HOST + "/config" + CARRIER_PROD_VER +"/client_config.json";
  String GET_PURCHASED_URL = CORE_HOST + "/purchase" + CARRIER_PROD_VER + "/{profile_id}/purchases.json";
  String PURCHASE_URL = CORE_HOST + "/purchase" + CARRIER_PROD_VER + "/{guide_provider}/{profile_id}/purchase.json";
  String CANCEL_URL = CORE_HOST + "/purchase" + CARRIER_PROD_VER + "/{guide_provider}/{profile_id}/cancel.json";
  String DEVICE_REGISTRATION = CORE_HOST + "/accounts" + CARRIER_PROD_VER + "/{profile_id}/devices.json";
  String ADD_UPDATE_ACCOUNT_PIN_URL = CORE_HOST + "/accounts" + CARRIER_PROD_VER + "/{profile_id}/account/pin.json";
  String UPDATE_ACCOUNT_PARENTAL_CONTROL = CORE_HOST + "/accounts" + CARRIER_PROD_VER + "/{profile_id}/account/parental_control.json";
  String CURRENT_PROFILE_URL = CORE_HOST + "/session" + CARRIER_PROD_VER + "/current/profile.json";
  String VERIFY_CONNECTION_CHANGE = CORE_HOST + "/session" + CARRIER_PROD_VER + "/{profile_id}/{ip_address}/verify.json";
  String PROFILES_URL = CORE_HOST + "/accounts" + CARRIER_PROD_VER + "/{profile_id}/profiles.json";
  /**
   * The advance-payment and prepaid-billing paths use PROXY_HOST, /proxy/v5, instead of CORE_HOST.
   */
  String UPDATE_ADVANCED_PAYMENTS = PROXY_HOST + "/accounts" + CARRIER_PROD_VER + "/{guide_provider}/{profile_id}/advance_payment.json";
  String GET_PREPAID_BILLING_DETAILS = PROXY_HOST + "/accounts" + CARRIER_PROD_VER + "/{profile_id}/prepaid_billing_details.json";
  String GET_ZONEID_URL= CORE_HOST + "/config" + CARRIER_PROD_VER + "/zoneid.json";
  String GET_STATIC_DICTIONARY_URL = CORE_HOST + "/resource" + CARRIER_PROD_VER + "/android/{dictionary_name}";
  String GET_STATIC_RESOURCE_URL = CORE_HOST + "/resource" + CARRIER_PROD_VER + "/{resource_path}";
  String GET_REMOTE_LOGGING_CONFIG = CORE_HOST + "/config" + CARRIER_PROD_VER + "/remote_log_config.json";
  /**
   * Unlike the other resource paths, this one puts client_config before the version segment and
   * ends without a file name; the two names that follow are plain strings, not URL templates.
   */
  String NETWORK_LOGO = CORE_HOST + "/resource/client_config" + CARRIER_PROD_VER;
  String NETWORK_LOGO_NETWORK_CODE = "network_code";
  String NETWORK_LOGO_FILENAME = "logo_filename";
  String RESOURCE_PATH_TOKEN = "resource_path";
  /**
   * Built from the token so the two stay in step: it yields {resource_path}, the placeholder at
   * the end of GET_STATIC_RESOURCE_URL.
   */
  String RESOURCE_PATH = "{" + RESOURCE_PATH_TOKEN + "}";
  String PARTNER_ACCOUNT_URL = CORE_HOST + "/accounts" + CARRIER_PROD_VER + "/{profileId}/{partnerName}/account";
  String GET_AB_CONFIG = CORE_HOST + "/config" + CARRIER_PROD_VER + "/ab_config.json";

  String DRM_RMSERVER_URL = "/services/roap/";
  /**
   * Only this DRM path carries the version segment; DRM_RMSERVER_URL has no host prefix and
   * DRM_DEFAULTLM_URL_3_1 stops at /drm2.
   */
  String DRM_DEFAULTLM_URL = CORE_HOST + "/drm2" + CARRIER_PROD_VER + "/register/";
  String DRM_DEFAULTLM_URL_3_1 = CORE_HOST + "/drm2";


  @FailOpen
  @GET(GET_VID_LIST_URL)
  Single<Vids> getVidsForProductGroup(@Path("product_group") String productGroup);

  @FailOpen
  @GET(GET_TEMPLATE_URL)
  Single<TemplateResponse> getTemplate(
      @Path("media_class") String mediaClass,
      @Path("transport") String transport,
      @Query("device_type") String deviceType,
      @Query("app_version") String appVersion,
      @Query("cell_cap") String cellCap,
      @Query("locale") String locale,
      @Query("device") String deviceModel,
      @Query("firmware") String firmwareVersion,
      @Query("platform") String platform,
      @Query("use_drm_template") String drmVersion,
      @Header("x-app-options") String appOptions);

  @FailOpen
  @GET(GET_RELATED_OFFERS_URL)
  Observable<RelatedOffersResponse> getRelatedOffers(@Query("offer_ids") String offerIds);

  /**
   * Ints are sent as decimal text, and query pairs follow parameter order; e.g. a null
   * purchaseType with offset 20 and length 10 gives ?offset=20&length=10.
   */
  @FailOpen
  @GET(GET_OFFER_IDS_URL)
  Call<OfferIdsResponse> getOfferIds(
      @Path("offer_type") String offerType,
      @Query("purchase_type") String purchaseType,
      @Query("offset") int offset,
      @Query("length") int length,
      @Header("x-app-options") String appOptions);

  @FailOpen
  @GET(GET_OFFER_DETAILS_URL)
  Observable<OfferDetailsResponse> getOfferDetailsObservable(@Query("offer_ids") String offer_ids,@Header("x-app-options") String appOptions);

  /**
   * Returns the raw Gson JsonObject rather than a typed class, so the caller reads the config's
   * keys itself.
   */
  @GET(GET_CLIENT_CONFIG_URL)
  Observable<JsonObject> getClientConfig(
      @Query("device_type") String deviceType,
      @Query("cell_cap") String cellCap,
      @Query("app_version") String appVersion,
      @Query("platform") String platform,
      @Query("firmware") String firmwareVersion,
      @Query("device") String deviceModel,
      @Query("locale") String locale,
      @Query("lang") String language,
      @Header("x-app-options") String appOptions);

  /**
   * Sends the same device query values as checkForAppVersionUpgrade, which also fills
   * product_group in its path.
   */
  @GET(GET_APP_CHECK_URL)
  Single<AppCheck> checkForAppUpgrade(
      @Query("app_version") String appVersion,
      @Query("locale") String locale,
      @Query("device") String deviceModel,
      @Query("firmware") String firmwareVersion,
      @Query("platform") String platform,
      @Query("device_type") String deviceType,
      @Query("manufacturer") String deviceManufacturer,
      @Query("brand") String deviceBrand,
      @Query("lang") String language);


  @GET(GET_VERSION_CHECK_URL)
  Single<VersionCheck> checkForAppVersionUpgrade(
      @Path("product_group") String product_group,
      @Query("app_version") String appVersion,
      @Query("locale") String locale,
      @Query("device") String deviceModel,
      @Query("firmware") String firmwareVersion,
      @Query("platform") String platform,
      @Query("device_type") String deviceType,
      @Query("manufacturer") String deviceManufacturer,
      @Query("brand") String deviceBrand,
      @Query("lang") String language);

  /**
   * A null profileId makes Retrofit throw while building the request, unlike the query values,
   * which are simply dropped when null.
   */
  @FailOpen
  @GET(GET_PURCHASED_URL)
  Observable<PurchasedResponse> getPurchased(
      @Header("Authorization") String authorization,
      @Path("profile_id") String profileId,
      @Query("purchase_type") String purchaseType,
      @Query("offer_ids") String offerIds,
      @Query("expired_purchases") String expiredPurchases,
      @Query("scheduled_purchases") String scheduledPurchases);

  /**
   * Returns a Call, so nothing is sent until the caller runs execute or enqueue, and each Call can
   * run only once.
   */
  @POST(PURCHASE_URL)
  Call<TransactionResponse> purchase(
      @Header("Authorization") String authorization,
      @Body PurchasePostData purchasePostDataObject,
      @Path("profile_id") String profileId,
      @Path("guide_provider") String guideProvider);

  @POST(CANCEL_URL)
  Call<TransactionResponse> cancel(
      @Header("Authorization") String authorization,
      @Body CancelPostData cancelPostDataObject,
      @Path("profile_id") String profileId,
      @Path("guide_provider") String guideProvider);

  @GET(DEVICE_REGISTRATION)
  Single<DeviceListResponse> getRegisteredDevices(
      @Header("Authorization") String authorization,
      @Path("profile_id") String profileId);

  /**
   * GET, POST and DELETE share DEVICE_REGISTRATION, so the verb alone chooses list, register or
   * remove; DELETE names the device by native_device_id in the query.
   */
  @POST(DEVICE_REGISTRATION)
  Completable registerDevice(
      @Header("Authorization") String authorization,
      @Body Device deviceRegistrationData,
      @Path("profile_id") String profileId);

  @DELETE(DEVICE_REGISTRATION)
  Completable deregisterDevice(
      @Header("Authorization") String authorization,
      @Path("profile_id") String profileId,
      @Query("native_device_id") String nativeDeviceId);

  /**
   * The converter reads the response body as a Boolean, so a body that is not a JSON boolean makes
   * the Single emit an error.
   */
  @PUT(ADD_UPDATE_ACCOUNT_PIN_URL)
  Single<Boolean> updateAccountPin(
      @Header("Authorization") String authorization,
      @Path("profile_id") String profileId,
      @Body UpdatePinPostData updatePinPostDataObject);

  @POST(PROFILES_URL)
  Single<Profile> addNewProfile(
          @Header("Authorization") String authorization,
          @Path("profile_id") String accountId,
          @Body AddProfilePostData profilePostData);

  /**
   * Same POST path as addNewProfile: the path profile_id carries the account id, and the target
   * profile goes in a query parameter of the same name.
   */
  @POST(PROFILES_URL)
  Single<Profile> updateProfile(
      @Header("Authorization") String authorization,
      @Path("profile_id") String accountId,
      @Query("profile_id") String profile_id,
      @Body Profile profileData);

  /**
   * As in updateProfile, the path slot holds the account id and the query profile_id names the
   * profile to remove.
   */
  @DELETE(PROFILES_URL)
  Completable deleteProfile(
          @Header("Authorization") String authorization,
          @Path("profile_id") String accountId,
          @Query("profile_id") String profileId);

  @GET(CURRENT_PROFILE_URL)
  Single<Profile> getCurrentProfile(@Header("Authorization") String authorization);

  /**
   * zipcode is the only input; if it is null, the query pair is omitted.
   */
  @GET(GET_ZONEID_URL)
  @FailOpen
  Single<ZoneId> getZoneId(@Query("zipcode") String zipcode);

  /**
   * Both ids sit in the path and Retrofit URL-encodes each value; unlike the other profile calls
   * here, it takes no Authorization header.
   */
  @GET(VERIFY_CONNECTION_CHANGE)
  Single<IpVerificationResponse> getIPVerified(
      @Path("profile_id") String profile_id,
      @Path("ip_address") String ip_address);


  /**
   * dictionaryName is URL-encoded as a single path segment, so a '/' inside it is sent as %2F.
   */
  @GET(GET_STATIC_DICTIONARY_URL)
  Observable<JsonObject> getStaticDictionary(
      @Path("dictionary_name") String dictionaryName);

  @GET(PROFILES_URL)
  Single<ProfileListResponse> getListOfProfiles(
          @Header("Authorization") String authorization,
          @Path("profile_id") String accountId);

  @GET(GET_REMOTE_LOGGING_CONFIG)
  Observable<RemoteLoggingConfigData> getRemoteLoggingConfig(
      @Query("device_type") String deviceType,
      @Query("app_version") String app_version,
      @Query("platform") String platform,
      @Query("firmware") String firmwareVersion,
      @Query("device") String deviceModel);

  /**
   * Hits the same endpoint as getRemoteLoggingConfig with one added partner_id query value.
   */
  @GET(GET_REMOTE_LOGGING_CONFIG)
  Observable<RemoteLoggingConfigData> getRemoteLoggingConfigWithPartnerId(
      @Query("device_type") String deviceType,
      @Query("app_version") String app_version,
      @Query("platform") String platform,
      @Query("firmware") String firmwareVersion,
      @Query("device") String deviceModel,
      @Query("partner_id") String partnerId);

  @PUT(UPDATE_ACCOUNT_PARENTAL_CONTROL)
  Completable updateParentalControl(
      @Header("Authorization") String authorization,
      @Path("profile_id") String account_id,
      @Body ParentalControl parentalControlData);

  /**
   * A proxy-host call returning a Call, so the caller must execute or enqueue it; the path
   * profile_id takes an account id.
   */
  @POST(UPDATE_ADVANCED_PAYMENTS)
  Call<UpdateAdvancedPaymentResponse> updateAdvancedPayments(
      @Header("Authorization") String authorization,
      @Body UpdateAdvancedPaymentPostData updateAdvancedPaymentPostDataObject,
      @Path("profile_id") String account_id,
      @Path("guide_provider") String guideProvider);

  @GET(GET_PREPAID_BILLING_DETAILS)
  Call<PrepaidBillingDetailsData> getPrepaidBillingDetails(
      @Header("Authorization") String authorization,
      @Path("profile_id") String account_id);

  /**
   * Reads the partner account at the path that the PUT below writes to; profileId and partnerName
   * are camelCase placeholders, unlike the rest of the templates.
   */
  @GET(PARTNER_ACCOUNT_URL)
  Single<PartnerAccount> getPartnerAccount(
          @Header("Authorization") String authorization,
          @Path("profileId") String profileId,
          @Path("partnerName") String partnerName);

  @PUT(PARTNER_ACCOUNT_URL)
  Completable addPartnerAccount(
          @Header("Authorization") String authorization,
          @Path("profileId") String profileId,
          @Path("partnerName") String partnerName,
          @Body PartnerAccount partnerAccount);

  /**
   * Sends the same device query values as getClientConfig minus lang, and takes no x-app-options
   * header.
   */
  @GET(GET_AB_CONFIG)
  Observable<ABConfig> getABConfig(
          @Query("device_type") String deviceType,
          @Query("cell_cap") String cellCap,
          @Query("app_version") String appVersion,
          @Query("platform") String platform,
          @Query("firmware") String firmwareVersion,
          @Query("device") String deviceModel,
          @Query("locale") String locale);
}
