/*
 * Creates the OkHttpClient and the Retrofit API services for the server given by a
 * MobiRestSettings. Static setters hold process-wide values: the session id, extra headers and
 * user agent are read on each request, while the logging choices are read only when a client is
 * built. Per-connector interceptors, cache and DNS come from a Builder. Requests pass through
 * CarrierProductInterceptor, which rewrites the URL path, then LoggingHeadersInterceptor, then any
 * custom interceptors. The client and the three cached services are created lazily under one
 * static lock.
 */
package com.symerex.client.rest;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.symerex.client.rest.diagcodes.MobiCallAdapterFactoriesKt;
import com.symerex.client.rest.interceptors.CurlLoggerInterceptor;
import com.vimeo.stag.generated.Stag;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Cache;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The client and service fields are filled on first use, and nothing in this class clears them, so
 * later setting changes do not reach objects that already exist.
 */
@SuppressWarnings("WeakerAccess")
public class MobiRestConnector
{
  public MobiRestSettings mMobiRestSettings = null;
  
  /**
   * 30 * 1024 * 1024 = 31,457,280 bytes, the maximum size handed to the OkHttp Cache.
   */
  public static final int CACHE_SIZE = 30*1024*1024; // 30 MBytes
  public static final String CACHE_SUB_DIR = "symerex_http_cache";
  public static final String CACHE_TIME_DEFAULT = null;
  public static final String CACHE_TIME_ZERO = "no-cache";
  public Cache mCache;
  /**
   * A cache passed in through the Builder is kept as is; otherwise one is created in the app cache
   * directory under CACHE_SUB_DIR on the first call and reused afterwards.
   */
  private Cache getCache(Context context)
  {
    if (mCache == null) {
      File dir = new File(context.getCacheDir(), CACHE_SUB_DIR);
      mCache = new Cache(dir, CACHE_SIZE);
    }
    return mCache;
  }
  
  public static class LoggingHeaders {
    public static final String REQUEST_TAG = "x-symerex-request-tag";
    public static final String CLIENT_REQUEST_ID = "x-symerex-client-request-id";
    public static final String SID = "x-symerex-sid";
    public static final String OPERATOR = "x-symerex-operator";
    public static final String DEVICE_ID = "x-symerex-device-id";
    public static final String APP_VERSION = "x-symerex-app-version";
    public static final String PROFILE_ID = "x-symerex-profile-id";
  }

  /**
   * Source retention means it has no runtime effect; it only marks the header names that
   * setLoggingHeader expects.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface LoggingHeader {}

  public OkHttpClient httpClientInstance = null;
  public CoreAPI coreAPIInstance = null;
  public PrefsAPI prefsAPIInstance = null;
  public GuideAPI guideAPIInstance = null;
  /**
   * Static, so every connector instance uses this same monitor when it lazily builds its client
   * and services.
   */
  public final static Object singletonAccessLock = new Object();

  public static final int HTTP_TIME_OUT = 15;    // connect timeout and read timeout in seconds
  /**
   * The seed is random so each process starts from a different id; Math.abs(Long.MIN_VALUE) is
   * still negative, and nextRequestId clamps that case to 0.
   */
  public static AtomicLong sRequestId = new AtomicLong(Math.abs(new Random().nextLong()));
  public static String sUserAgent = "";
  public static UUID sessionId = UUID.randomUUID();
  /**
   * Read on every request by LoggingHeadersInterceptor, so entries changed after the client is
   * built still affect later requests.
   */
  public static Map<String, String> loggingHeaders = new HashMap<>();
  /**
   * This flag and the two after it are read only in createHttpClientBuilder, so they must be set
   * before the client is built.
   */
  public static boolean enableFullLog = false;
  public static boolean enableCurlLog = false;

  public static CurlLoggerInterceptor.Logger curlLogger;
  public static HttpLoggingInterceptor.Logger logger;
  public static Interceptor stethoInterceptor;

  /**
   * Sets the session id sent as the sid header.
   * @param id sid
   */
  public static void setSessionId(UUID id) {
    sessionId = id;
  }

  /**
   * Puts the logging header; a null value removes it.
   * @param header {@link LoggingHeader}
   * @param value header value
   */
  public static void setLoggingHeader(@LoggingHeader String header, String value) {
    // Removing the entry stops the header from being sent on later requests.
    if (value == null) {
      loggingHeaders.remove(header);
    } else {
      loggingHeaders.put(header, value);
    }
  }

  /**
   * To print all response body.
   * @param enable true to enable, else false.
   */
  public static void setEnableFullLog(boolean enable) {
    enableFullLog = enable;
  }

  /**
   * Logs http requests and responses through the curl logger instead of the HttpLoggingInterceptor.
   * @param enable true to enable
   * @param curlLogger to replace the default logger
   */
  public static void setEnableCurlLog(boolean enable, CurlLoggerInterceptor.Logger curlLogger) {
    enableCurlLog = enable;
    // A null logger falls back to DEFAULT, so the curl interceptor always gets a logger.
    MobiRestConnector.curlLogger = curlLogger == null ? CurlLoggerInterceptor.Logger.DEFAULT : curlLogger;
  }

  /**
   * Set a custom logger for the HttpLoggingInterceptor.
   * @param customLogger null to disable the high level HttpLoggingInterceptor
   */
  public static void setLogger(HttpLoggingInterceptor.Logger customLogger) {
    logger = customLogger;
  }

  /**
   * Sets the optional Stetho network interceptor.
   * @param interceptor null to disable; or a stethoInterceptor
   */
  public static void setStethoInterceptor(Interceptor interceptor) {
    stethoInterceptor = interceptor;
  }

  /**
   * Set user agent
   * @param userAgent value of the User-Agent header
   */
  public static void setUserAgent(String userAgent) {
    sUserAgent = userAgent;
  }

  // Client interceptors
  public List<Interceptor> mAppInterceptors = new ArrayList<>();
  public List<Interceptor> mNetworkInterceptors = new ArrayList<>();
  public Dns mDns = null;

  public MobiRestConnector(String protocol, String host, int port, String platform, String customer, String product)
  {
    this(new MobiRestSettings(protocol, host, port, platform, customer, product));
  }

  public MobiRestConnector(MobiRestSettings settings)
  {
    this(new Builder(), settings);
  }

  /**
   * The interceptor lists are copied into this connector's own lists, so adding to the Builder
   * later does not change this connector; the cache and DNS objects are shared by reference.
   */
  public MobiRestConnector(Builder builder, MobiRestSettings settings)
  {
    mMobiRestSettings = settings;
    mCache = builder.mCache;
    if (builder.mAppInterceptors != null) {
      mAppInterceptors.addAll(builder.mAppInterceptors);
    }
    if (builder.mNetworkInterceptors != null) {
      mNetworkInterceptors.addAll(builder.mNetworkInterceptors);
    }
    mDns = builder.mDns;
  }

  /**
   * Returns a non-negative id. The loop ends once the incremented value is already non-negative,
   * or once the compareAndSet to 0 succeeds; if another thread changed the counter first, it
   * increments again. Example: at Long.MAX_VALUE the increment gives Long.MIN_VALUE, max gives 0,
   * the CAS stores 0 and 0 is returned, so the next call returns 1.
   */
  public static long nextRequestId()
  {
    long value, newValue;

    do {
      value = sRequestId.incrementAndGet();
      newValue = Math.max(0, value);
    } while (newValue != value && !sRequestId.compareAndSet(value, newValue));

    return newValue;
  }

  /**
   * Adds the sid and a fresh client request id, then every loggingHeaders entry, then User-Agent
   * and Content-Type. Each step uses addHeader, which appends a value rather than replacing one.
   */
  public static class LoggingHeadersInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
      long requestId = nextRequestId();
      Request request = chain.request().newBuilder()
          .addHeader(LoggingHeaders.SID, sessionId.toString())
          .addHeader(LoggingHeaders.CLIENT_REQUEST_ID, String.valueOf(requestId))
          .build();

      // HashMap iteration order is unspecified, so the order of these headers can vary between
      // requests.
      for (String key : loggingHeaders.keySet()) {
        request = request.newBuilder().addHeader(key, loggingHeaders.get(key)).build();
      }

      //Content-Type will be replaced when call RequestBody.create(MediaType, String) in retrofit2
      request = request.newBuilder()
          .addHeader("User-Agent", sUserAgent)
          .addHeader("Content-Type", "application/json; charset=UTF-8")
          .build();

      return chain.proceed(request);
    }
  }

  /**
   * This is an inner class because it reads the enclosing connector's settings. Its private
   * constructor means only createHttpClientBuilder creates it.
   */
  public class CarrierProductInterceptor implements Interceptor {
    private CarrierProductInterceptor() {}

    @Override
    public Response intercept(Chain chain) throws IOException {
      Request originalRequest = chain.request();
      //Get the path segments. Each segment in path is split by "/"
      List<String> pathSegments = originalRequest.url().pathSegments();
      //Iterate through the path segments and look for carrier product version
      int carrierProductVersionIndex = pathSegments.indexOf("{carrierproductversion}");
      HttpUrl newUrl;
      // indexOf finds only the first placeholder. Example: with segments [core, v5,
      // {carrierproductversion}, x, y] and the value "p/c/r", the segments at indexes 4, 3 and 2
      // are removed, leaving [core, v5]. Then p, c and r are added, then x and y, giving
      // /core/v5/p/c/r/x/y.
      if (carrierProductVersionIndex != -1) {
        HttpUrl.Builder newUrlBuilder = originalRequest.url().newBuilder();
        //Remove all the remaining path segments from carrier product version index
        for (int index = pathSegments.size() - 1; index >= carrierProductVersionIndex; index--) {
          newUrlBuilder.removePathSegment(index);
        }
        //Get the carrier, product, version from config and construct URL
        String carrierProductVersion = mMobiRestSettings.getCarrierProductVersion();
        // addPathSegments splits on '/', so the platform/customer/product string becomes separate
        // segments.
        newUrlBuilder.addPathSegments(carrierProductVersion);
        //Append the remaining path segments starting from carrierProductVersionIndex to the new URL
        for (int index = carrierProductVersionIndex + 1; index < pathSegments.size(); index++) {
          // pathSegments returns decoded values, and addPathSegment encodes them again.
          String encodedSegment = pathSegments.get(index);
          newUrlBuilder.addPathSegment(encodedSegment);
        }
        newUrl = newUrlBuilder.build();
      } else {
        //No need to change the URL
        newUrl = originalRequest.url();
      }
      Request request = originalRequest.newBuilder().url(newUrl).build();
      return chain.proceed(request);
    }
  }

  /**
   * Returns the builder for custom OkHttpClient. The log and interceptor settings
   * of this class are read when it is called.
   * @param context Context
   * @return the builder for custom OkHttpClient
   */
  public OkHttpClient.Builder createHttpClientBuilder(Context context)
  {
    // The built-in interceptors run first, so the app interceptors see the rewritten URL and the
    // added headers.
    OkHttpClient.Builder builder = new OkHttpClient.Builder()
        .connectTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
        .readTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
        .cache(getCache(context))
        .addInterceptor(new CarrierProductInterceptor())
        .addInterceptor(new LoggingHeadersInterceptor());

    if (mAppInterceptors != null && !mAppInterceptors.isEmpty()){
      for (Interceptor interceptor : mAppInterceptors) {
        builder.addInterceptor(interceptor);
      }
    }
    // The network interceptors run in this order: Stetho, then the custom ones, then the logger,
    // so logging sees the request after the others have changed it.
    if (stethoInterceptor != null) {
      builder.addNetworkInterceptor(stethoInterceptor);
    }
    if (mNetworkInterceptors != null && !mNetworkInterceptors.isEmpty()){
      for (Interceptor interceptor : mNetworkInterceptors) {
        builder.addNetworkInterceptor(interceptor);
      }
    }
    if (mDns != null) {
      builder.dns(mDns);
    }
    // Curl logging and HttpLoggingInterceptor are alternatives; if curl logging is off and no
    // logger is set, no logging interceptor is added.
    if (enableCurlLog) {
      builder.addNetworkInterceptor(new CurlLoggerInterceptor(curlLogger));
    } else if (logger != null) {
      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logger);
      // BODY logs full bodies when enableFullLog is set; otherwise BASIC logs only the request and
      // response lines.
      HttpLoggingInterceptor.Level level = enableFullLog ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.BASIC;
      builder.addNetworkInterceptor(loggingInterceptor.setLevel(level));
    }
    return builder;
  }

  /**
   * Returns shared instance of the HTTP client.
   * @param context Context
   * @return HTTP client
   */
  public OkHttpClient getHttpClient(Context context)
  {
    // The context matters only on the first call, where it locates the cache directory; every
    // later call returns the same client.
    if (httpClientInstance == null) {
      synchronized (singletonAccessLock) {
        if (httpClientInstance == null) {
          OkHttpClient.Builder builder = createHttpClientBuilder(context);
          httpClientInstance = builder.build();
        }
      }
    }
    return httpClientInstance;
  }

  /**
   * Returns a new retrofit instance.
   */
  public Retrofit getRetrofit(OkHttpClient client) {
    Retrofit.Builder retrofit = new Retrofit.Builder()
        .baseUrl(mMobiRestSettings.getProtocol() + "://" + mMobiRestSettings.getHost() + ":" + mMobiRestSettings.getPort())
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().registerTypeAdapterFactory(
            new Stag.Factory()).create()));
    return MobiCallAdapterFactoriesKt.addMobiCallAdapterFactories(retrofit).build();
  }

  /**
   * This is not cached: each call builds a new Retrofit and service proxy, but they share the
   * single HTTP client.
   */
  public <T> T getNewService(Context context, Class<T> cls) {
    final Retrofit retrofit = getRetrofit(getHttpClient(context));
    return retrofit.create(cls);
  }

  public PrefsAPI getPrefService(Context context)
  {
    if (prefsAPIInstance == null) {
      synchronized (singletonAccessLock) {
        // getHttpClient takes the same lock again inside this block; Java monitors are reentrant,
        // so this does not deadlock.
        if (prefsAPIInstance == null) {
          final Retrofit retrofit = getRetrofit(getHttpClient(context));
          prefsAPIInstance = retrofit.create(PrefsAPI.class);
        }
      }
    }
    return prefsAPIInstance;
  }

  public CoreAPI getCoreServices(Context context)
  {
    if (coreAPIInstance == null) {
      synchronized (singletonAccessLock) {
        if (coreAPIInstance == null) {
          final Retrofit retrofit = getRetrofit(getHttpClient(context));
          coreAPIInstance = retrofit.create(CoreAPI.class);
        }
      }
    }
    return coreAPIInstance;
  }

  public GuideAPI getGuideServices(Context context)
  {
    if (guideAPIInstance == null) {
      synchronized (singletonAccessLock) {
        if (guideAPIInstance == null) {
          final Retrofit retrofit = getRetrofit(getHttpClient(context));
          guideAPIInstance = retrofit.create(GuideAPI.class);
        }
      }
    }
    return guideAPIInstance;
  }

  public static class Builder
  {
    public List<Interceptor> mAppInterceptors = new ArrayList<>();
    public List<Interceptor> mNetworkInterceptors = new ArrayList<>();
    public Cache mCache;
    public Dns mDns;

    public Builder addAppInterceptor(Interceptor interceptor) {
      mAppInterceptors.add(interceptor);
      return this;
    }

    public Builder addNetworkInterceptor(Interceptor interceptor) {
      mNetworkInterceptors.add(interceptor);
      return this;
    }

    public Builder cache(Cache cache) {
      mCache = cache;
      return this;
    }

    public Builder dns(Dns dns) {
      mDns = dns;
      return this;
    }

    public MobiRestConnector build(MobiRestSettings settings) {
      return new MobiRestConnector(this, settings);
    }

    /**
     * The new lists keep the same interceptor objects, and the cache and DNS are shared, so
     * changing one builder's lists does not affect the other.
     */
    public Builder copy() {
      Builder result = new Builder();
      result.mAppInterceptors = new ArrayList<>(mAppInterceptors);
      result.mNetworkInterceptors = new ArrayList<>(mNetworkInterceptors);
      result.mCache = this.mCache;
      result.mDns = this.mDns;
      return result;
    }
  }
}
