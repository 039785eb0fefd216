/*
 * Adds a client proxy string to PlayerConfig and fills placeholders in templates from the stored
 * fields.
 */
package app.player;

import android.content.Context;

public class ProxyPlayerConfig extends PlayerConfig {

    public Boolean proxyEnabled = false;
    public String wvClientProxy = "";

    public ProxyPlayerConfig(Context context, String kid, String eid,
                        String cacheDir, String api, String s2SContext, String carrier,
                        String product, String version, String platform, String clientId,
                        String wvClientProxy) {
        super(context, kid, eid, cacheDir, api, s2SContext, carrier, product, version, platform, clientId);

        this.wvClientProxy = wvClientProxy;

        this.proxyEnabled = false;
    }

    /**
     * Replaces every occurrence of each placeholder; for example "{carrier}-{version}" with
     * carrier "c1" and version "2" gives "c1-2", and unknown placeholders stay. Only the proxy
     * value is null-checked, and String.replace throws on a null replacement, so the other four
     * fields must be set.
     */
    public String expandTemplate(String source) {
        String target = source;

        if (this.wvClientProxy != null) {
            target = target.replace("{wvclientproxy}", this.wvClientProxy);
        }
        target = target.replace("{carrier}", this.carrier);
        target = target.replace("{product}", this.product);
        target = target.replace("{version}", this.version);
        target = target.replace("{profileid}", this.profileId);

        return target;
    }
}
