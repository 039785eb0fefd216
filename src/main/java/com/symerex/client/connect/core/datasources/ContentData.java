package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.OfferInfo;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.DalnoVik;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.rest.data.sharedref.HintedAssetRef;
import com.symerex.client.rest.data.sharedref.SharedRefBaseObject;
import com.symerex.client.vending.VendingManager;

import app.base.AppServices;
import app.aggregator.TileSummary;
import d.a.a.a.b.epg.ChannelItem;
import app.subscribe.TimeUtil;
import app.track.model.CollectionUtils;
import app.vending.Offer;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * ContentData provides a unified interface to the disparate set of models that may be used
 * to represent a piece of content in the application UI, i.e., Channel, ProgramData, SerieData, Tile, etc.
 */

public class ContentData {

    public String contentId;
    public String refType;
    public Type dataType;
    public Offer vendingOffer;
    public String title;
    public String subtitle;
    public String description = "";
    public String imageUrl = "";
    public List<ImageData> images;
    public List<String> skuIds;
    public List<String> labels;
    public List<String> alternateIds;
    /**
     * These boxed fields are separate from getStartTime and getEndTime, which read the attached
     * program, tile or recording instead.
     */
    public Long startTime = 0L;
    public Long endTime = 0L;
    public Object serviceData;
    public String sourceName;

    public Recording recording;
    public DalnoVik dalnoVik;
    public ProgramData program;
    public SeriesData series;
    public Tile tile;
    public ChannelItem channelInfo;
    public VideoOnDemandData vod;
    public ContentType contentType = ContentType.UNKNOWN;
    public SharedRefBaseObject sharedRefObject;
    public ContentDataSource.Type dataSourceType = ContentDataSource.Type.UNKNOWN;
    public List<ContentData> children;
    public List<HintedAssetRef> hintedAssets;
    public String externalUrl;
    public String thumbnailUrl;
    public String seriesId;
    public String network;
    public String region;
    public String extraInfo;
    public long expiresAt;
    public boolean selected;
    public String seriesName;
    public List<String> providerNetworks;
    public List<String> category;
    public String emFormat;
    public String audioLang;
    public String year;
    public long duration;
    public long runtime;
    public long startOfAvailability;
    public String thumbnailId;
    public String thumbnailFormat;
    public String metadataRootId;
    public boolean isScheduled;

    /**
     * Default constructor of the ContentData
     */
    public ContentData() {

    }

    /**
     * Defined types of the ContentData
     */
    public  enum Type {
        NETWORK,
        OFFER,
        CHANNEL,
        PROGRAM,
        VOD,
        SERIES,
        INDIVIDUAL_RECORDING,
        SERIES_RECORDING,
        SHARED_REF,
        SHARED_REF_SEARCH_HIT,
        EXTERNAL,
        SERVICE,
        HEADER,
        UNKNOWN
    }

    /**
     * Defined content types of the ContentData.
     */
    public  enum ContentType {
        EPISODE,
        MOVIE,
        SEGMENT,
        CLIP,
        MUSIC,
        UNKNOWN
    }

    // Getters and setters
    public List<HintedAssetRef> getHintedAssets() {
        // Never null: a null or empty list gives an empty list, otherwise a read-only view of the
        // same list, so later changes to hintedAssets show through.
        return CollectionUtils.isNotEmpty(hintedAssets) ? Collections.unmodifiableList(hintedAssets)
                : Collections.emptyList();
    }

    public List<String> getLabels() {
        // Unlike getHintedAssets, a null list stays null here.
        return labels == null ? null : Collections.unmodifiableList(labels);
    }

    public List<String> getSkuIds() {
        return skuIds == null ? null : Collections.unmodifiableList(skuIds);
    }

    public List<OfferInfo> getOffers() {
        List<OfferInfo> offerInfos = null;
        // dataType must be set, because switching on a null enum throws NullPointerException. Each
        // type prefers its own model and falls back to the tile, except SERIES, which prefers the
        // tile over series. Other types, or no attached source, give null.
        switch (dataType) {
            case CHANNEL:
                if (channelInfo != null
                        && channelInfo.channelData != null) {
                    offerInfos = channelInfo.channelData.offers;
                } else if (tile != null) {
                    offerInfos = tile.offers;
                }
                break;
            case VOD:
                if (vod != null) {
                    offerInfos = vod.offers;
                } else if (tile != null) {
                    offerInfos = tile.offers;
                }
                break;
            case SERIES:
                if (tile != null) {
                    offerInfos = tile.offers;
                } else if (series != null) {
                    offerInfos = series.offers;
                }
                break;
            case PROGRAM:
                if (program != null) {
                    offerInfos = program.offers;
                } else if (tile != null) {
                    offerInfos = tile.offers;
                }
                break;
            case INDIVIDUAL_RECORDING:
                if (program != null) {
                    offerInfos = program.offers;
                } else if (tile != null) {
                    offerInfos = tile.offers;
                }
                break;
            default:
                break;
        }
        return offerInfos;
    }

    public List<ImageData> getImages() {
        return images == null ? null : Collections.unmodifiableList(images);
    }

    /**
     * Returns the media type of this content data.
     */
    public MediaConstants.MEDIA_TYPE getMediaType() {
        // Every type other than channel, program or individual recording, UNKNOWN included, counts
        // as VOD.
        switch (this.dataType) {
            case CHANNEL:
            case PROGRAM:
                return MediaConstants.MEDIA_TYPE.LIVE;
            case INDIVIDUAL_RECORDING:
                return MediaConstants.MEDIA_TYPE.RECORDING;
            default:
                return MediaConstants.MEDIA_TYPE.VOD;
        }
    }

    /**
     * Returns true if this content data is recordable (may be not or already recorded).
     */
    public Boolean isRecordable() {
        // Defaults to true. It is false only for a live program with timeshift on whose timeshift
        // window has already passed and which started no more than recording_delay_sec ago.
        boolean result = true;

        long startTime = getStartTime();

        if (isLiveProgram()) {
            boolean isTimeshiftEnabled = program.is_timeshift_enabled;
            long timeshiftDuration = program.timeshift_duration;
            long now = TimeUtil.serverNowSeconds();

            // Example in seconds: start 1000, timeshift_duration 60, recording_delay_sec 300, now
            // 1100. Then 1060 <= 1100 and 100 <= 300, so it is not recordable. At now 1400 the gap
            // is 400, so it is recordable again.
            if (isTimeshiftEnabled && startTime + timeshiftDuration <= now
                    && now - startTime <= AppServices.getClientConfig().getInt("recording_delay_sec")) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns true if this content data is available for playback. Being on air is a requirement for being available.
     * However, it doesn't have to be the only one.
     */
    public boolean isAvailableNow() {
        // Windows are half-open in server seconds, start <= now < end, so an item ending exactly
        // now is no longer available.
        long currentTime = TimeUtil.serverNowSeconds();
        if (Type.SHARED_REF_SEARCH_HIT == this.dataType) {
            // Loop through the hinted assets to check if any of them is on air.
            for (HintedAssetRef hintedAsset : getHintedAssets()) {
                if (hintedAsset.start_time <= currentTime && currentTime < hintedAsset.end_time) {
                    return true;
                }
            }
            return false;
        } else if (Type.SHARED_REF == this.dataType) {
            // Check if any of the children is on air.
            for (ContentData episode : this.getChildren()) {
                if (episode.isOnAir()) {
                    return true;
                }
            }
            return false;
        } else {
            return this.isOnAir();
        }
    }

    /**
     * Returns start time
     */
    public long getStartTime() {
        // Precedence is program, then tile, then recording. 0 means no time is known, and isOnAir,
        // isUpcoming and hasEnded treat it that way.
        if (program != null) {
            return program.start_time;
        } else if (tile != null) {
            return tile.start_time;
        } else if (recording != null) {
            return recording.start_time;
        } else {
            return 0L;
        }
    }

    /**
     * Returns end time
     */
    public long getEndTime() {
        if (program != null) {
            return program.end_time;
        } else if (tile != null) {
            return tile.end_time;
        } else if (recording != null) {
            return recording.end_time;
        } else {
            return 0L;
        }
    }

    public List<ContentData> getChildren() {
        return CollectionUtils.isNotEmpty(children)
                ? Collections.unmodifiableList(children)
                : Collections.emptyList();
    }

    // Kotlin callers read contentId and dataType as id and type.
    public String getId() {
        return contentId;
    }

    public Type getType() {
        return dataType;
    }

    /**
     * Checks if the ContentData obj is equal to current obj
     *
     * @param o ContentData obj
     * @return true if equal
     */
    @Override
    public boolean equals(Object o) {
        // equals compares nearly every field while hashCode uses a subset; any field added to
        // hashCode must also be compared here.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ContentData that = (ContentData) o;
        return this.expiresAt == that.expiresAt &&
                this.selected == that.selected &&
                Objects.equals(description, that.description) &&
                Objects.equals(imageUrl, that.imageUrl) &&
                Objects.equals(images, that.images) &&
                Objects.equals(title, that.title) &&
                Objects.equals(contentId, that.contentId) &&
                Objects.equals(startTime, that.startTime) &&
                Objects.equals(endTime, that.endTime) &&
                Objects.equals(labels, that.labels) &&
                Objects.equals(refType, that.refType) &&
                Objects.equals(sourceName, that.sourceName) &&
                Objects.equals(alternateIds, that.alternateIds) &&
                Objects.equals(skuIds, that.skuIds) &&
                Objects.equals(network, that.network) &&
                Objects.equals(seriesId, that.seriesId) &&
                Objects.equals(subtitle, that.subtitle) &&
                Objects.equals(extraInfo, that.extraInfo) &&
                Objects.equals(region, that.region) &&
                Objects.equals(children, that.children) &&
                Objects.equals(hintedAssets, that.hintedAssets) &&
                Objects.equals(externalUrl, that.externalUrl) &&
                Objects.equals(thumbnailUrl, that.thumbnailUrl) &&
                Objects.equals(vod, that.vod) &&
                Objects.equals(channelInfo, that.channelInfo) &&
                Objects.equals(program, that.program) &&
                Objects.equals(series, that.series) &&
                Objects.equals(tile, that.tile) &&
                Objects.equals(vendingOffer, that.vendingOffer) &&
                Objects.equals(recording, that.recording) &&
                Objects.equals(dalnoVik, that.dalnoVik) &&
                Objects.equals(sharedRefObject, that.sharedRefObject) &&
                dataType == that.dataType &&
                contentType == that.contentType &&
                dataSourceType == that.dataSourceType;
    }

    /**
     * Returns a hashcode of current ContentData object
     *
     * @return hashcode
     */
    @Override
    public int hashCode() {
        // Every field hashed here is also compared in equals, so equal objects hash equally.
        // Changing these fields while the object is a set entry or map key makes it unfindable.
        return Objects.hash(title, contentId, refType, seriesId, dataType, dataSourceType);
    }

    /**
     * Returns a string representation of current ContentData object
     *
     * @return String
     */
    @Override
    public String toString() {
        // Prints only the identifying fields.
        StringBuilder sb = new StringBuilder("ContentData{");
        sb.append("Title='");
        sb.append(title).append('\'').append(", ");
        sb.append("Id='");
        sb.append(contentId).append('\'').append(", ");
        sb.append("RefType='");
        sb.append(refType).append('\'').append(", ");
        sb.append("Type=").append(dataType);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns the shared ref ID for the ContentData object
     *
     * @return String id
     */
    public String getSharedRefId() {
        String shared_ref_id = "";
        // For shared ref types, contentId is itself the shared ref id. Otherwise program,
        // recording and vod are tried in that order, the tile is not consulted, and with none
        // attached the result is empty.
        if (ContentData.Type.SHARED_REF == this.dataType
                || ContentData.Type.SHARED_REF_SEARCH_HIT == this.dataType) {
            return this.contentId;
        } else if (this.program != null) {
            shared_ref_id = this.program.shared_ref_id;
        } else if (this.recording != null) {
            shared_ref_id = this.recording.shared_ref_id;
        } else if (this.vod != null) {
            shared_ref_id = this.vod.shared_ref_id;
        }
        return shared_ref_id;
    }

    /**
     * Extracts vending offer from ContentData obj. If it is null and this is an offer,
     * it is looked up from the vending manager.
     *
     * @return Offer obj
     */
    public Offer getVendingOffer() {
        // The looked-up offer is not stored in vendingOffer, so every call for an OFFER without
        // one asks VendingManager again.
        if (vendingOffer == null && this.dataType == Type.OFFER) {
            VendingManager vendingMgr = VendingManager.getInstance();
            return vendingMgr.getOffer(contentId);
        }
        return vendingOffer;
    }

    /**
     * Return the channel ID of current ContentData object.
     */
    public String getChannelId() {
        String id = "";
        // dataType must be non-null. CHANNEL uses contentId as the channel ID; SHARED_REF and
        // unlisted types return the empty default.
        switch (this.dataType) {
            case PROGRAM:
                if (program != null) {
                    id = program.channel_id;
                } else if (tile != null) {
                    id = tile.channel_id;
                }
                break;
            case CHANNEL:
                id = this.contentId;
                break;
            case INDIVIDUAL_RECORDING:
                if (recording != null) {
                    id = recording.channel_id;
                }
                break;
            case SHARED_REF:
                break;
            case SERIES_RECORDING:
                if (dalnoVik != null) {
                    id = dalnoVik.channel_id;
                }
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * Determine if the content data is currently on air
     */
    public boolean isOnAir() {
        long startTime = getStartTime();
        long endTime = getEndTime();
        // A zero start or end means the times are unknown, reported as not on air instead of being
        // compared.
        if (startTime == 0L || endTime == 0L) {
            return false;
        }
        long currentTime = TimeUtil.serverNowSeconds();
        return startTime <= currentTime && currentTime < endTime;
    }

    /**
     * Return if a content data is catchup enabled or not.
     */
    public boolean isCatchupEnabled() {
        // The program's flag decides whenever program is attached; the tile's flag is used only
        // when program is null.
        if (dataType == Type.PROGRAM
                && ((program != null && program.is_catchup_enabled) || (program == null && tile != null && tile.is_catchup_enabled))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return if this is a future event.
     */
    public boolean isUpcoming() {
        long startTime = getStartTime();
        if (startTime == 0L) {
            return false;
        }
        long currentTime = TimeUtil.serverNowSeconds();
        return startTime > currentTime;
    }

    /**
     * Return if this is currently on air live.
     */
    public boolean isLiveProgram() {
        return Type.PROGRAM == this.dataType && isOnAir();
    }

    /**
     * Return if this episode has aired or not.
     */
    public boolean hasEnded() {
        long endTime = getEndTime();
        if (endTime == 0L) {
            return false;
        }
        long currentTime = TimeUtil.serverNowSeconds();
        return endTime <= currentTime;
    }

    /**
     * Return if this episode is catchup available.
     */
    public boolean isCatchupAvailable() {
        return isCatchupEnabled() && hasEnded();
    }

    /**
     * Return if this episode is already missed, but no catchup available.
     */
    public boolean isMissedWithoutCatchup() {
        // With neither program nor tile attached, catchup counts as disabled, so any ended PROGRAM
        // counts as missed.
        if (dataType == Type.PROGRAM) {
            boolean isCatchupEnabled = false;
            if (program != null) {
                isCatchupEnabled = program.is_catchup_enabled;
            } else if (tile != null) {
                isCatchupEnabled = tile.is_catchup_enabled;
            }
            return hasEnded() && !isCatchupEnabled;
        } else {
            return false;
        }
    }

    /**
     * Return if current content data is playable.
     */
    public boolean isPlayable() {
        switch(this.dataType) {
            case CHANNEL:
            case PROGRAM:
            case VOD:
            case INDIVIDUAL_RECORDING:
                return true;
            default:
                return false;
        }
    }

    /**
     * Return if current content data is recording.
     */
    public boolean isRecording() {
        return this.dataType == Type.INDIVIDUAL_RECORDING || this.dataType == Type.SERIES_RECORDING;
    }

    /**
     * Return if this is start over enabled or not.
     */
    public boolean isStartoverEnabled() {
        // Same precedence as isCatchupEnabled: the tile is read only when program is null.
        if (dataType == Type.PROGRAM
                && ((program != null && program.is_startover_enabled) || (program == null && tile != null && tile.is_startover_enabled))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return if this is a placeholder program or not.
     */
    public boolean isPlaceholder() {
        // contentId must be non-null for PROGRAM items or this throws NullPointerException.
        return Type.PROGRAM == this.dataType && contentId.startsWith("_tba_");
    }

    /**
     * Check if this is a VOD based content.
     */
    public boolean isVod() {
        // Based on refType, not dataType, and case-insensitive; a null refType gives false.
        return "vod".equalsIgnoreCase(refType);
    }

    /**
     * Get service summary for the current service content.
     */
    public TileSummary getServiceData() {
        if (this.dataType == Type.SERVICE) {
            // SERVICE content must carry a TileSummary; anything else, null included, throws
            // IllegalStateException. Other types always get null.
            if (serviceData != null && serviceData instanceof TileSummary) {
                return (TileSummary) serviceData;
            } else {
                throw new IllegalStateException("Content data is of type 'Service' but no service data provided!");
            }
        } else {
            return null;
        }
    }

    /**
     * Get subtitle information.
     */
    public String getSubtitle() {
        // Never null: a missing subtitle reads as empty.
        return subtitle == null? "" : subtitle;
    }
}
