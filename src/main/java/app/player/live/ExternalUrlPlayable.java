/*
 * Describes an externally addressed stream to the player. Nearly every answer is fixed: hardware
 * decoder, no stream URL, media id or duration, a 300 timeout and a start position of -1. Title
 * and subtitle are copied from the builder at construction. The content URL and the session model
 * are set afterwards through setters. The sku id is the channelId held by the base class.
 */
package app.player.live;

import android.content.Context;

import com.symerex.client.connect.core.media.PlayableParams;
import com.symerex.client.connect.core.media.constants.MediaConstants;

import app.captions.ControlsListener;
import app.player.policy.ImageSource;

public class ExternalUrlPlayable extends BasePlayableParams {
    public final String title;
    public final String subtitle;
    public String description;
    public String url;
    /**
     * Stays null until setSessionModel is called, and getPlayer returns whatever is stored here.
     */
    public ControlsListener sessionModel;

    public ExternalUrlPlayable(ExternalUrlBuilder builder) {
        super(builder);
        title = builder.title;
        subtitle = builder.subtitle;
    }

    @Override
    public void setSessionModel(ControlsListener sessionModel) {
        this.sessionModel = sessionModel;
    }

    @Override
    public MediaConstants.MEDIA_TYPE getMediaType() {
        return MediaConstants.MEDIA_TYPE.EXTERNAL_URL;
    }

    @Override
    public String getSkuId() {
        // Returns the inherited channelId, which ExternalUrlPlayer fills with the sku resolved by
        // VendingManager.
        return channelId;
    }

    @Override
    public ControlsListener getPlayer() {
        return sessionModel;
    }

    @Override
    public ImageSource getSessionInfo() {
        return null;
    }

    @Override
    public PlayableParams.PreferredDecoder getDecoder() {
        return PlayableParams.PreferredDecoder.HARDWARE;
    }

    @Override
    public String getStreamUrl() {
        return null;
    }

    @Override
    public String getMediaId() {
        // External URLs have no media id. The address is the url field, read through getContentUrl.
        return null;
    }

    @Override
    public String getContentUrl() {
        // Null until setContentUrl is called, because the constructor copies no URL from the
        // builder.
        return url;
    }

    @Override
    public void setContentUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean isStreamManagerEnabled() {
        return true;
    }

    @Override
    public long getDuration() {
        return 0L;
    }

    @Override
    public int getTimeout() {
        return 300;
    }

    @Override
    public boolean isSecureDecoderDisabled() {
        return false;
    }

    @Override
    public long getStartPosition() {
        // Always -1, whatever startPosition was set on the builder.
        return -1L;
    }

    @Override
    public String getType() {
        return "";
    }

    @Override
    public String getPlayerType() {
        return "native";
    }

    @Override
    public String getSwitchGroupName() {
        return "";
    }



    /**
     * title and subtitle are plain public fields that the caller must assign before passing the
     * builder to the ExternalUrlPlayable constructor.
     */
    public static class ExternalUrlBuilder extends PlayableParamsBuilder<ExternalUrlBuilder> {
        public String title;
        public String subtitle;
        public ExternalUrlBuilder(Context context) {
            super(ExternalUrlBuilder.class, context, MediaConstants.MEDIA_TYPE.EXTERNAL_URL, "");
        }
    }
}
