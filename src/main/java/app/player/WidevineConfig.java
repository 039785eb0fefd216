package app.player;

import android.content.Context;
import android.provider.Settings;

/**
 * Widevine licence settings. Beside the proxy template it carries what the licence request body
 * names: the device id (android_id), the device type and the app version.
 */
public class WidevineConfig extends ProxyPlayerConfig {
    public String deviceId;
    public String deviceType;
    public String appVersion;

    public WidevineConfig(Context context, String kid, String eid,
                          String cacheDir, String api, String s2SContext, String carrier,
                          String product, String version, String platform, String clientId,
                          String wvClientProxy) {
        super(context, kid, eid, cacheDir, api, s2SContext, carrier, product, version, platform, clientId, wvClientProxy);
        // The caller passes the device type as the client id and the app version as the version.
        this.deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        this.deviceType = clientId;
        this.appVersion = version;
    }
}
