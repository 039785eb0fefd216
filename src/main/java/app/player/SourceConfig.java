package app.player;

import android.content.Context;

/**
 * The source settings PlayerBase builds for one playback: key folder, licence servers,
 * carrier/product/version and the Widevine client proxy host.
 */
public class SourceConfig extends WidevineConfig {

    public SourceConfig(Context context, String kid, String eid,
                        String cacheDir, String api, String s2SContext, String carrier,
                        String product, String version, String platform, String clientId,
                        String wvClientProxy) {
        super(context, kid, eid, cacheDir, api, s2SContext, carrier, product, version, platform, clientId, wvClientProxy);
    }
}
