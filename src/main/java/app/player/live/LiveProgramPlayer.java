/*
 * Playback parameters for a live channel program. It combines a ChannelItem, optional ProgramData
 * and an optional ad URL supplied through LiveProgramBuilder. The program getters fall back to an
 * empty string when there is no ProgramData. isDaiEnabled and getStreamUrl decide between
 * ad-inserted and plain channel playback.
 */
package app.player.live;

import android.content.Context;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.rest.data.ProgramData;

import app.base.AppStrings;
import d.a.a.a.b.epg.ChannelItem;
import app.settings.AppConfigOverrides;
import app.track.model.StringUtils;

public class LiveProgramPlayer extends BasePlayableParams {
    /**
     * Defaults to false; setting it turns dynamic ad insertion off for this item even when the
     * channel supports it.
     */
    public boolean skipDai;
    public final ChannelItem services;
    public final ProgramData programData;
    public final String adUrl;

    public LiveProgramPlayer(LiveProgramBuilder builder) {
        super(builder);
        services = builder.services;
        programData = builder.programData;
        adUrl = builder.adUrl;
    }

    public String getAudioLanguage() {
        // Returns "" only when programData is null; a null audio_lang is returned as null.
        return programData != null ? programData.audio_lang : "";
    }

    public String getGenre() {
        return programData != null && StringUtils.isNotEmpty(programData.genre_list) ? StringUtils.join(programData.genre_list) : "";
    }

    public String getProviderNetwork() {
        // Only the first listed provider network is used.
        return programData != null && StringUtils.isNotEmpty(programData.provider_networks) ? programData.provider_networks.get(0) : "";
    }

    public String getChildProtectionRating() {
        return programData != null ? programData.child_protection_rating : "";
    }

    public String getSeriesName() {
        return programData != null ? programData.series_name : "";
    }

    public String getProgramName() {
        return programData != null ? programData.name : "";
    }

    public boolean isDaiEnabled() {
        // A true config override disables dynamic ad insertion outright. Otherwise it needs a
        // non-empty dai media class on the channel, and skipDai must be unset.
        if (Boolean.TRUE.equals(AppConfigOverrides.getBooleanOverride(AppStrings.pref_disable_dai))) {
            return false;
        } else {
            return !services.daiMediaClass().isEmpty() && !skipDai;
        }
    }

    @Override
    public MediaConstants.MEDIA_TYPE getMediaType() {
        return MediaConstants.MEDIA_TYPE.LIVE;
    }

    @Override
    public String getMediaId() {
        return services.mediaId;
    }

    @Override
    public String getStreamUrl() {
        // A non-blank ad URL replaces the channel's media id as the stream address.
        return StringUtils.hasText(adUrl) ? adUrl : services.mediaId;
    }

    @Override
    public String getType() {
        return services.aspectRatio;
    }


    public static class LiveProgramBuilder extends PlayableParamsBuilder<LiveProgramBuilder> {
        public ChannelItem services;
        public ProgramData programData;
        public String adUrl;

        public LiveProgramBuilder(Context context, ChannelItem services, ProgramData programData, String adUrl) {
            // services is dereferenced here, so a null ChannelItem fails when the builder is
            // constructed, and every later services call can rely on it.
            super(LiveProgramBuilder.class, context, MediaConstants.MEDIA_TYPE.LIVE, services.aspectRatio);
            this.services = services;
            this.programData = programData;
            this.adUrl = adUrl;
        }
    }
}
