/*
 * Holds the playback settings taken from a PlayableParamsBuilder and serves them through the
 * PlayableParams interface. Runtime config overrides can replace some values each time they are
 * read. The constructor copies builder fields once. It decides secureDecoderDisabled from a
 * client-config list of device models combined with the builder's dirty flag. The mutable fields
 * (player, sessionType, contentUrl) are filled later through setters. Several getters are aliases
 * that delegate to another getter, so the paired names return the same value.
 */
package app.player.live;

import android.os.Build;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.media.PlayableParams;
import com.symerex.client.connect.core.media.constants.MediaSessionType;

import app.base.AppServices;
import app.base.AppStrings;
import app.player.policy.ImageSource;
import app.track.model.StringUtils;
import app.captions.ControlsListener;
import app.settings.AppConfigOverrides;
import app.content.AppUtils;

import org.json.JSONArray;

public abstract class BasePlayableParams implements PlayableParams {

    public final String channelId;
    public final boolean streamManagerEnabled;
    public final PreferredDecoder preferredDecoder;

    public final ImageSource sessionInfo;

    public final boolean fastForwardEnabled;
    public final boolean secureDecoderDisabled;
    public final long startPosition;
    public final long durationMillis;
    public final String type;
    public final String switchGroup;
    public ControlsListener player;
    public MediaSessionType sessionType;
    public String contentUrl;

    public BasePlayableParams(final PlayableParamsBuilder builder) {
        channelId = builder.channelId;
        // getDuration returns the builder's startPosition, while getStartPosition returns the
        // builder's startOffset, so a caller must set those builder fields with this mapping in
        // mind.
        durationMillis = builder.startPosition;
        streamManagerEnabled = builder.autoPlay;
        sessionInfo = builder.listener;
        startPosition = builder.startOffset;
        preferredDecoder = builder.preferredDecoder;
        switchGroup = builder.sourceName;
        // secure decoding is turned off for device models listed in the client config
        JSONArray disabledModels = AppServices.getClientConfig().getJSONArray("disable_secure_decoder");
        boolean modelListed = false;
        // The model name is compared case-insensitively against each entry. An empty list leaves
        // modelListed false.
        for (int i = 0; i < disabledModels.length(); i++) {
            if (Build.MODEL.equalsIgnoreCase(disabledModels.optString(i))) {
                modelListed = true;
                break;
            }
        }
        // Either condition is enough: an unlisted model whose builder has dirty set still gets
        // secure decoding disabled.
        boolean disable = modelListed || builder.dirty;
        secureDecoderDisabled = disable;
        fastForwardEnabled = builder.enabled;
        type = builder.switchGroupKey;
    }

    @Override public boolean isStreamManagerEnabled() {
        Boolean override = AppConfigOverrides.getBooleanOverride(AppStrings.pref_stream_manager);
        // The override can only switch the feature off. A null override keeps the builder value,
        // false gives false, and true keeps the builder value.
        return override!= null ? override && streamManagerEnabled : streamManagerEnabled;
    }

    @Override public boolean isSecureDecoderDisabled() {
        return secureDecoderDisabled;
    }

    @Override public String getContentUrl() {
        return contentUrl;
    }

    @Override public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override public void setSessionType(MediaSessionType type) {
        this.sessionType = type;
    }

    @Override public String getSwitchGroupName() {
        // Only mobile and tablet devices take the forced group.
        boolean forceTvSwitch =
        AppManager.isMobile() || AppManager.isTablet();
        Boolean override = AppConfigOverrides.getBooleanOverride(AppStrings.pref_force_tv_switchgroup_for_mobile);
        // Only an override of exactly TRUE has an effect. A null or false override, or a device
        // that is neither mobile nor tablet, returns the builder's switch group.
        if (Boolean.TRUE.equals(override)) {
            return forceTvSwitch ? "TG_STB_HD" : switchGroup;
        }
        return switchGroup;
    }

    @Override public long getStartPosition() {
        return startPosition;
    }

    @Override public String getType() {
        return type;
    }

    @Override public PreferredDecoder getDecoder() {
        return preferredDecoder;
    }

    @Override public String getSkuId() {
        String override = AppConfigOverrides.getStringOverride(AppStrings.pref_mock_sku_id);
        // A non-empty mock SKU override replaces channelId. A null or empty override falls back to
        // channelId.
        return StringUtils.isNotEmpty(override) ? override : channelId;
    }

    @Override public boolean isFastForwardEnabled() {
        return fastForwardEnabled;
    }

    @Override public ImageSource getSessionInfo() {
        return sessionInfo;
    }

    @Override public MediaSessionType getSessionType() {
        return sessionType;
    }

    @Override public void setPlayer(ControlsListener player) {
        this.player = player;
    }

    @Override public ControlsListener getPlayer() {
        return player;
    }

    @Override public long getDuration() {
        return durationMillis;
    }

    @Override public String getPlayerType() {
        return "native";
    }

    @Override public void setPlaybackSource(ControlsListener source) {
        setPlayer(source);
    }

    @Override public ControlsListener getPlaybackSource() {
        return getPlayer();
    }

    /** The session model is the player-side listener, as getPlayer returns it. */
    @Override public void setSessionModel(ControlsListener sessionModel) {
        setPlayer(sessionModel);
    }

    @Override public ImageSource getMetadata() {
        return getSessionInfo();
    }

    @Override public PreferredDecoder getPreferredDecoder() {
        return getDecoder();
    }

    @Override public String getUrl() {
        return getContentUrl();
    }

    @Override public String getChannelId() {
        return channelId;
    }

    @Override public int getTimeout() {
        return 300;
    }

    public String getIgnoreBreaks() {
        Boolean override = AppConfigOverrides.getBooleanOverride(AppStrings.pref_ignore_breaks);
        // A set override wins over the client config value "ignore_breaks". The result is returned
        // as the string "1" or "0".
        boolean shouldIgnoreBreaks = override != null ? Boolean.TRUE.equals(override) : AppServices.getClientConfig().getBoolean("ignore_breaks");
        return shouldIgnoreBreaks ? "1" : "0";
    }

    public String getZoneId() {
        String override = AppConfigOverrides.getStringOverride(AppStrings.pref_zone_id);
        // A non-empty zone override wins; otherwise the zone comes from the logged-in profile.
        return StringUtils.isNotEmpty(override) ? override : ProfileManager.getInstance().getZoneId();
    }

    public String getScreenHeight() {
        // Both dimensions come from the real display size and are returned as decimal strings.
        return String.valueOf(AppUtils.getRealDisplaySize().y);
    }

    public String getScreenWidth() {
        return String.valueOf(AppUtils.getRealDisplaySize().x);
    }

}
