package app.localnow.session;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.localnow.LocalNowAPI;

import app.analytics.RemoteLogHub;
import app.content.WidgetDataCache;

/**
 * A container to hold some static data that we need, both for initial session, and for all of the
 * heartbeat calls.
 */
public class LocalNowConfig {
  /** The API we'll use to access all of the service calls. */
  public LocalNowAPI api;
  /** The third party ID (i.e. LocalNow) for our account. */
  public String accountId = "";
  /** The core AuthToken we pass in each call for validation purposes. */
  public String authToken = "";
  /** The base URL for all of our API calls. */
  public String baseUrl = "";

  /**
   * Constructor.
   *
   * @param apiCalls The LocalNow API to use for the service calls.
   */
  public LocalNowConfig(LocalNowAPI apiCalls) {
    api = apiCalls;

    WidgetDataCache dataModel = WidgetDataCache.getInstance();
    // Only logs when both models are missing; construction still continues, and the fields keep
    // their empty defaults.
    if (dataModel.localNowData == null && dataModel.weatherScanData == null) {
      RemoteLogHub.getInstance()
          .log(
              "k0",
              EventConstants.LogLevel.ERROR,
              "LocalNow and WeatherScan data models are null. Host configuration can't be set!");
    }

    // LocalNow data wins when both models are loaded; WeatherScan is used only as the fallback.
    SessionData data = (dataModel.localNowData != null) ? dataModel.localNowData : dataModel.weatherScanData;
    if (data != null) {
      baseUrl = data.baseUrl;
      accountId = data.accountId;
      authToken = data.authToken;
    } else {
      RemoteLogHub.getInstance().log("b", EventConstants.LogLevel.ERROR, "LocalNow/WeatherScan data model is not loaded!");
    }
  }
}
