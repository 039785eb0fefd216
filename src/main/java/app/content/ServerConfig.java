/*
 * Resolves the OAuth client credentials and the host parts of the service URL. Each value prefers
 * a non-empty entry from AppConfigOverrides.HostOverrides and otherwise falls back to the selected
 * vid, VidInfoManager or a string resource. appContext must be set before getDefaultHost or
 * getSecureHost is called.
 */
package app.content;

import android.content.Context;

import com.symerex.client.rest.data.Vid;

import app.base.AppStrings;
import app.settings.AppConfigOverrides;
import app.track.model.StringUtils;
import app.vid.settings.VidInfoManager;

public final class ServerConfig {

    public static Context appContext;

    /**
     * Returns s when it has text, else d, so an empty override counts as missing.
     */
    public static String orDefault(String s, String d) {
        return StringUtils.hasText(s) ? s : d;
    }

    public static String getOauthClientId() {
        String clientId = AppConfigOverrides.HostOverrides.getClientId();
        VidInfoManager vidManager = VidInfoManager.getInstance();
        Vid vid = Preferences.getInstance().getSelectedVid();
        // The order is the override, then the selected vid's oauth_client_id, then the unpacked
        // key of VidInfoManager's vid pair. The secret below uses the same order with the pair's
        // value.
        return orDefault(clientId,
                vid != null
                ? StringUtils.hasText(vid.oauth_client_id) ? vid.oauth_client_id
                        : new String(vidManager.vidSettings.unpackString(vidManager.vidPair.key))
                : new String(vidManager.vidSettings.unpackString(vidManager.vidPair.key)));
    }

    public static String getOauthClientSecret() {
        String clientSecret = AppConfigOverrides.HostOverrides.getClientSecret();
        VidInfoManager vidManager = VidInfoManager.getInstance();
        Vid vid = Preferences.getInstance().getSelectedVid();
        return orDefault(clientSecret,
                vid != null
                ? StringUtils.hasText(vid.oauth_client_secret) ? vid.oauth_client_secret
                        : new String(vidManager.vidSettings.unpackString(vidManager.vidPair.value))
                : new String(vidManager.vidSettings.unpackString(vidManager.vidPair.value)));
    }

    public static String getDefaultHost() {
        return orDefault(AppConfigOverrides.HostOverrides.getHost(),
                appContext.getString(AppStrings.default_config_host));
    }

    /**
     * Unlike getDefaultHost, this falls back to VidInfoManager's product rather than a resource.
     */
    public static String getHost() {
        return orDefault(AppConfigOverrides.HostOverrides.getProduct(),
                VidInfoManager.getInstance().getProduct());
    }

    public static String getSecureHost() {
        return orDefault(AppConfigOverrides.HostOverrides.getHostOverride(),
                appContext.getString(AppStrings.default_config_secure_host));
    }

    public static String getCdnHost() {
        return orDefault(AppConfigOverrides.HostOverrides.getVersion(),
                VidInfoManager.getInstance().getVersion());
    }

    public static String getBaseUrl() {
        // Joins getApiHost, getHost and getCdnHost with slashes: with carrier a, product b and
        // version c it returns a/b/c.
        return getApiHost() + "/" + getHost() + "/" + getCdnHost();
    }

    public static String getApiHost() {
        return orDefault(AppConfigOverrides.HostOverrides.getCarrier(),
                VidInfoManager.getInstance().getCarrier());
    }

}
