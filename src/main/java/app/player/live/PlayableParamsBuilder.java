/*
 * Base builder for playable params. Its constructor resolves the stream switch group from client
 * config by media type, player type, TV or non-TV device and network type, then stores it as
 * sourceName. The generic B, together with the clazz token, lets each setter return the concrete
 * subclass for chained calls. copyFrom takes settings from another PlayableBuilder, keeping this
 * builder's sourceName and listener when the source has none.
 */
package app.player.live;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;
import com.symerex.client.mediaengine.PlayerType;
import com.symerex.client.util.NetworkUtil;

import app.base.AppServices;
import app.track.model.StringUtils;
import app.analytics.RemoteLogHub;
import app.captions.PlaybackAlerts;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlayableParamsBuilder<B extends PlayableParamsBuilder> extends PlayableBuilder<B> {
    /**
     * The concrete subclass token; clazz.cast(this) returns this builder typed as B.
     */
    public final Class<? extends B> clazz;
    /**
     * Chooses the entry inside the network-type object of the switch-group config.
     * BasePlayableParams exposes it through getType.
     */
    public final String switchGroupKey;
    /**
     * Passed on as the params' duration, while startOffset becomes the params' start position.
     */
    public long startPosition;
    public String channelId;
    public long startOffset = 0;

    public PlayableParamsBuilder(Class<? extends B> subclass,
                                 Context context,
                                 MEDIA_TYPE type,
                                 String switchGroupKey) {
        super(subclass);
        // This passes when subclass is this object's class or a subtype of it. Any other class
        // throws before a field is set.
        if (!this.getClass().isAssignableFrom(subclass)) {
            throw new IllegalArgumentException(
                "Using this pattern in error.  This instance should be of the specified subclass " + subclass.getSimpleName()
            );
        }
        this.clazz = subclass;
        this.switchGroupKey = switchGroupKey;
        // Both start empty, so an unresolved switch group leaves sourceName as an empty string.
        String switchGroupJson = "";
        String switchGroup = "";
        final PlayerType playerType = PlaybackAlerts.getPlayerType2(PlaybackAlerts.getTransport(type));
        final ClientConfig clientConfig = AppServices.getClientConfig();
        // Selection is by enum ordinal: 0 live, 1 vod and 2 recording, with player-type ordinal 1
        // using the hls5 keys and 0 the dash keys. Any other media type leaves the JSON empty.
        switch (type.ordinal()) {
            case 0: // live
                switch (playerType.ordinal()) {
                    case 1:
                        switchGroupJson = AppManager.isTv()
                                ?  clientConfig.getString("bigscreen_tv_hls5_switchgroup")
                                :  clientConfig.getString("tv_hls5_switchgroup");
                        break;
                    case 0:
                        switchGroupJson = AppManager.isTv()
                                ? clientConfig.getString("bigscreen_tv_dash_switchgroup")
                                : clientConfig.getString("tv_dash_switchgroup");
                        break;
                    default:
                        RemoteLogHub.getInstance().log("getSwitchGroup()", LogLevel.WARN, "Unrecognized LIVE Player Type! switch group not defined.");
                        break;
                }
                break;
            case 1: // vod
                switch (playerType.ordinal()) {
                    case 1:
                        switchGroupJson = AppManager.isTv()
                                ? clientConfig.getString("bigscreen_vod_hls5_switchgroup")
                                : clientConfig.getString("vod_hls5_switchgroup");
                        break;
                    case 0:
                        switchGroupJson = AppManager.isTv()
                                ? clientConfig.getString("bigscreen_vod_dash_switchgroup")
                                : clientConfig.getString("vod_dash_switchgroup");
                        break;
                    default:
                        RemoteLogHub.getInstance().log("getSwitchGroup()", LogLevel.WARN, "Unrecognized VOD Player Type! switch group not defined.");
                        break;
                }
                break;

            case 2: // recording
                switch (playerType.ordinal()) {
                    case 1:
                        switchGroupJson = AppManager.isTv()
                                ? clientConfig.getString("bigscreen_recording_hls5_switchgroup")
                                : clientConfig.getString("recording_hls5_switchgroup");
                        break;
                    case 0:
                        switchGroupJson = AppManager.isTv()
                                ?  clientConfig.getString("bigscreen_recording_dash_switchgroup")
                                :  clientConfig.getString("recording_dash_switchgroup");
                        break;
                    default:
                        RemoteLogHub.getInstance().log("getSwitchGroup()", LogLevel.WARN, "Unrecognized RECORDING Player Type! switch group not defined.");
                        break;
                }
                break;
        }
        // An empty string fails to parse as a JSONObject. That error is caught, which leaves the
        // switch group empty.
        if (switchGroupJson != null) {
            try {
                JSONObject configObj = new JSONObject(switchGroupJson);
                String networkType = NetworkUtil.getNetworkType(context);
                // Ethernet connections read the STB entry of the config.
                if ("ETH".equalsIgnoreCase(networkType)) {
                    networkType = "STB";
                }
                // The expected shape is an object keyed by network type, whose inner object maps
                // switchGroupKey to the group name. A missing key throws a JSONException that is
                // ignored.
                switchGroup = configObj.getJSONObject(networkType).getString(switchGroupKey);
            }
            catch (JSONException ignored) {
            }
        }
        this.sourceName = switchGroup;
    }

    /**
     * A null source leaves this builder unchanged. sourceName and listener are copied only when
     * present, while autoPlay, preferredDecoder, dirty and enabled are copied every time.
     * channelId, startPosition and startOffset are not copied.
     */
    public B copyFrom(PlayableBuilder params) {
        if (params != null) {
            if (StringUtils.isNotEmpty(params.sourceName)) {
                sourceName = params.sourceName;
                // the current instance must be this instance again cast to its subclass!
                clazz.cast(this);
            }
            if (params.listener != null) {
                listener = params.listener;
                // the current instance must be this instance again cast to its subclass!
                clazz.cast(this);
            }
            // The cast relies on setAutoPlay returning this same builder.
            PlayableBuilder builder = (PlayableParamsBuilder) setAutoPlay(params.autoPlay);
            builder.preferredDecoder = params.preferredDecoder;
            // the current instance must be this instance again cast to its subclass!
            builder = (PlayableBuilder) builder.subclassType.cast(builder);
            builder.dirty = params.dirty;
            // the current instance must be this instance again cast to its subclass!
            builder = (PlayableBuilder) builder.subclassType.cast(builder);
            builder.enabled = params.enabled;
            // the current instance must be this instance again cast to its subclass!
            builder.subclassType.cast(builder);
        }
        return clazz.cast(this);
    }

    /**
     * Each setter stores its value and returns this builder as B for chaining.
     */
    public B setChannelId(String channelId) {
        this.channelId = channelId;
        return clazz.cast(this);
    }

    public B setStartPosition(long startPosition) {
        this.startPosition = startPosition;
        return clazz.cast(this);
    }
}
