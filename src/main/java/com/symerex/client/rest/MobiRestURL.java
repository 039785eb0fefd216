package com.symerex.client.rest;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * REST URL creator class.
 * 
 */
public class MobiRestURL
{
  public static final String TAG = MobiRestURL.class.getName();
  
  public static final String EXCEPTION_MSG = "failed to create URL with exception ";
  
  public static final String GUIDE_V5_THUMBNAIL_PREFIX = "/guide/v5/thumbnail/";
  
  public MobiRestSettings mSettings = null;
  
  public static final String DARK = "dark";
  public static final String LIGHT = "light";
  public static final String PNG = "png";
    
  public static final int DEFAULT_WIDTH = 256;
  public static final int DEFAULT_HEIGHT = 256;
  
  /**
   * Creates new MobiRestURL object.
   * 
   * @param settings settings
   */
  public MobiRestURL(MobiRestSettings settings)
  {
    mSettings = settings;
  }
  
  /**
   * Replaces {name} tokens in path. host and carrierproductversion are always defined. namedParams
   * are name/value pairs that may override them, and an odd trailing name is ignored. Unknown
   * tokens stay in the path as written. Example: "/a/{carrierproductversion}/{x}" with "x", "1"
   * gives "/a/android/acme/tv/1".
   */
  private String replaceTokens(String path, String... namedParams)
  { 
    // Reluctant match, so "{a}/{b}" yields two tokens rather than one spanning both.
    final Pattern pattern = Pattern.compile("\\{(.+?)\\}");
    final Map<String, String> namedToken = new HashMap<>(); // Replacement dictionary

    namedToken.put("host", mSettings.getHost());
    namedToken.put("carrierproductversion", mSettings.getCarrierProductVersion());
    
    // Add all custom params to replacement dictionary
    for (int i = 0; i < namedParams.length - 1; i+=2) {
      namedToken.put(namedParams[i], namedParams[i+1]);
    }
    
    final Matcher matcher = pattern.matcher(path);
    final StringBuffer resultPath = new StringBuffer();
    
    while (matcher.find()) {
      String keyword = matcher.group(1);
      String value = namedToken.get(keyword);
      if (value != null) {
        // The value is appended directly instead of passed as the replacement string, so '$' and
        // '\' in values stay literal.
        matcher.appendReplacement(resultPath, "");
        resultPath.append(value);
      }
    }
    
    matcher.appendTail(resultPath);
    
    return resultPath.toString();
  }
  
  /**
   * Returns URL pointing to a network thumbnail image constructed from specified network code
   * and logo image file name.
   * 
   * @param subPath sub path i.e. network_codes, channel_numbers or node_ids
   * @param networkCode compound network code
   * @param logoFile image file name
   * 
   * @return URL pointing to a network thumbnail image or null in case of an error.
   */
  @Deprecated
  public URL getNetworkThumbnailURL(String subPath, String networkCode, String logoFile)
  {
    URL url = null;
    
    // subPath is lowercased before tokens are replaced, so token names inside it must be
    // lowercase. A null subPath throws.
    String path = replaceTokens("/core/v5/resource/client_config/{carrierproductversion}/" + subPath.toLowerCase(),
        "network_code", networkCode, "logo_filename", logoFile);
    
    try {
      url = new URL(mSettings.getProtocol(), mSettings.getHost(), mSettings.getPort(), path);
    } catch (MalformedURLException e) {
      Log.e(TAG, new StringBuilder().append(EXCEPTION_MSG).append(e.getMessage()).toString());
    }

    return url;
  }
  
  /**
   * Returns URL pointing to a thumbnail image constructed for specified EPG event ID, image
   * width, height, theme and codec.
   * 
   * @param eventId EPG event ID
   * @param width image width
   * @param height image height
   * @param theme true for the "dark" theme, false for "light"
   * @param codec image codec constant, i.e. "jpg", "png", etc. If not defined all images default to "png"
   * 
   * @return URL pointing to a thumbnail image or null in case of an error.
   */
  public URL getThumbnailURL(String eventId, int width, int height, boolean theme, String codec)
  {
    URL url = null;

    if (eventId == null) {
      return url;
    }
    
    // If either dimension is non-positive, both reset to 256: 320x0 becomes 256x256.
    if (width <=0 || height <= 0) {
      width = DEFAULT_WIDTH;
      height = DEFAULT_HEIGHT;
    }
    String carrierProductVersion = mSettings.getCarrierProductVersion();
    // Example: eventId "E1", 256x256, dark, null codec gives
    // /guide/v5/thumbnail/android/acme/tv/default/E1/256x256.dark.png.
    String path = new StringBuilder()
        .append(GUIDE_V5_THUMBNAIL_PREFIX).append(carrierProductVersion)
        .append("/default/").append(eventId).append('/')
        .append(width).append('x').append(height).append('.')
        .append(theme ? DARK : LIGHT).append('.')
        .append((codec != null) ? codec : PNG)
        .toString();

    try {
      url = new URL(mSettings.getProtocol(), mSettings.getHost(), mSettings.getPort(), path);
    } catch (MalformedURLException e) {
      Log.e(TAG, new StringBuilder().append(EXCEPTION_MSG).append(e.getMessage()).toString());
    }
    
    return url;
  }
  
    
  /**
   * Constructs URL pointing to DRM LM server.
   * 
   * @return URL
   */
  public URL getDrmLMServerURL()
  {
    URL url = null;
   
    String path = replaceTokens("/core/v5/drm2/{carrierproductversion}/register/");
    
    try {
      url = new URL(mSettings.getProtocol(), mSettings.getHost(), mSettings.getPort(), path);
    } catch (MalformedURLException e) {
      Log.e(TAG, new StringBuilder().append(EXCEPTION_MSG).append(e.getMessage()).toString());
    }
    
    return url;
  }
  
  public URL getDrmLMServerURL31()
  {
    URL url = null;
   
    // No tokens here, so the path comes back unchanged.
    String path = replaceTokens("/core/v5/drm2");
    
    try {
      url = new URL(mSettings.getProtocol(), mSettings.getHost(), mSettings.getPort(), path );
    } catch (MalformedURLException e) {
      Log.e(TAG, new StringBuilder().append(EXCEPTION_MSG).append(e.getMessage()).toString());
    }
    
    return url;
  }
    
  /**
   * Constructs URL pointing to DRM RM server.
   * 
   * @return URL
   */
  public URL getDrmRMServerURL()
  {
    URL url = null;
    String path = replaceTokens("/services/roap/");
    
    try {
      url = new URL(mSettings.getProtocol(), mSettings.getHost(), mSettings.getPort(), path );
    } catch (MalformedURLException e) {
      Log.e(TAG, new StringBuilder().append(EXCEPTION_MSG).append(e.getMessage()).toString());
    }
    
    return url;
  }
    
  public URL getStaticResourceURL(String resourceMapId, String resourcePath)
  {
    URL url = null;
    
    if (resourceMapId != null && resourcePath != null) {
      StringBuilder path = new StringBuilder();
      // resourcePath is inserted as given, so it may hold several segments; resourceMapId becomes
      // the last segment.
      path.append(replaceTokens("/core/v5/resource/{carrierproductversion}/{resource_path}", "resource_path", resourcePath));
      path.append('/').append(resourceMapId);

      try {
        url = new URL(mSettings.getProtocol(), mSettings.getHost(), mSettings.getPort(), path.toString());
      } catch (MalformedURLException e) {
        Log.e(TAG, new StringBuilder().append(EXCEPTION_MSG).append(e.getMessage()).toString());
      }

    }
    
    return url;
  }
  
  public URL getPusherAuthEndpointURL(String deviceProfileId)
  {
    URL url = null;
    // deviceProfileId is concatenated before replacement, so braces in it are treated as tokens; a
    // null id becomes "null".
    String path = replaceTokens("/partner/v5.2/dvr/{carrierproductversion}/" + deviceProfileId + "/authenticate_pusher_subscription");
    
    try {
      url = new URL(mSettings.getProtocol(), mSettings.getHost(), mSettings.getPort(), path );
    } catch (MalformedURLException e) {
      Log.e(TAG, new StringBuilder().append(EXCEPTION_MSG).append(e.getMessage()).toString());
    }
    return url;
  }
}
