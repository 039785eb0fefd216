/*
 * Holds the batch-request sizes and cache lifetime read from the client config's epg_config
 * object. getInstance creates one shared instance lazily. Values not read keep their defaults.
 */
package d.a.a.a.b.epg;

import app.base.AppServices;
import app.analytics.RemoteLogHub;

import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;

import org.json.JSONException;
import org.json.JSONObject;

public final class EpgConfig {

    public int channelsInBatchRequest = 10;

    public int hoursInBatchRequest = 8;

    public int loadAttempts = 0;

    /**
     * In seconds. The default 604800 is 7 × 86400, one week.
     */
    public long cacheDuration = 604800L;

    public final long batchWindowSeconds;

    public final long fallbackWindowSeconds;

    public static EpgConfig instance;

    public EpgConfig() {
        try {
            JSONObject epgConfig = AppServices.getClientConfig().getJSONObject("epg_config");
            channelsInBatchRequest = epgConfig.getInt("channels_in_batch_request");
            hoursInBatchRequest = epgConfig.getInt("hours_in_batch_request");
            cacheDuration = EpgTimeUtils.getCacheDays() * 86400;
        } catch (JSONException e) {
            RemoteLogHub.getInstance().log("x0", LogLevel.WARN,
                    "Exception while loading EpgConfig from Client Config : {}", e);
        }

        // Computed after the try, so it uses whatever hoursInBatchRequest holds, the default 8 if
        // reading failed first: 8 × 2 × 3600 = 57600.
        batchWindowSeconds = hoursInBatchRequest * 2 * 3600;
        fallbackWindowSeconds = 3600 * 2;
    }

    public static EpgConfig getInstance() {
        if (instance == null)
            instance = new EpgConfig();

        return instance;
    }
}
