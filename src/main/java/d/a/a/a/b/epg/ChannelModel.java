/*
 * Holds one channel as a set of public fields and converts it to and from the REST ChannelData
 * type. Three constructors fill it: the no-argument one with neutral defaults, one from a
 * ChannelData plus a cache key, and one from an explicit value for every field. toChannelData goes
 * the other way. Fields are copied one to one in both directions, and lists are passed by
 * reference, so a model and the ChannelData built from or into it share the same list objects.
 */
package d.a.a.a.b.epg;

import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.MediaData;
import com.symerex.client.rest.data.OfferInfo;

import java.util.ArrayList;
import java.util.List;

public class ChannelModel {

    public String type;
    /**
     * Not part of ChannelData. The default constructor sets it to an empty string and the two
     * argument-taking constructors set it from their argument. toChannelData drops it.
     */
    public String cacheKey;
    public String id;
    public String name;
    public String thumbnailId;
    public String mediaClass;
    public String mediaId;
    public String mediaAspectRatio;
    public String daiArtifactType;
    public List<String> skuIds;
    public List<String> thumbnailFormats;
    public String eventMediaId;
    public Boolean catchupEnabled;
    public Long catchupDuration;
    public List<String> category;
    public Boolean hasProgramData;
    public Integer tunerPosition;
    public String description;
    public String network;
    /**
     * Kept separate from catchupDuration. This field maps to ChannelData.catchupDuration, while
     * catchupDuration maps to catchup_duration, so swapping the two in any of the three mappings
     * crosses the values without a compile error.
     */
    public Long catchupDurationValue;
    public Boolean locationCheckRequired;
    public List<String> drmRights;
    public Long channelNumber;
    public List<ImageData> images;
    public List<MediaData> media;
    public List<ExtendedMetaData> extendedMetadata;
    public List<OfferInfo> offers;
    public Boolean recordingEnabled;
    public Boolean timeshiftEnabled;
    public Long timeshiftDuration;
    public Boolean outOfHomePlaybackEnabled;
    public String audioLang;
    public List<String> playbackRestrictions;
    /**
     * Set only by the full-argument constructor. The other two constructors leave it null, so code
     * that unboxes it must handle null. toChannelData never carries it over.
     */
    public Long sortKey;

    /**
     * Gives every field except sortKey a non-null value: empty strings, false, zero, and a new
     * ArrayList per list. Calling toChannelData on a default instance therefore sets no null
     * field, and adding to one instance's list never affects another instance's list.
     */
    public ChannelModel() {
        this.type = "";
        this.cacheKey = "";
        this.id = "";
        this.name = "";
        this.thumbnailId = "";
        this.mediaClass = "";
        this.mediaId = "";
        this.mediaAspectRatio = "";
        this.daiArtifactType = "";
        this.skuIds = new ArrayList();
        this.thumbnailFormats = new ArrayList();
        this.eventMediaId = "";
        this.catchupEnabled = false;
        this.catchupDuration = 0L;
        this.category = new ArrayList();
        this.hasProgramData = false;
        this.tunerPosition = 0;
        this.description = "";
        this.network = "";
        this.catchupDurationValue = 0L;
        this.locationCheckRequired = false;
        this.drmRights = new ArrayList();
        this.channelNumber = 0L;
        this.recordingEnabled = false;
        this.timeshiftEnabled = false;
        this.timeshiftDuration = 0L;
        this.outOfHomePlaybackEnabled = false;
        this.images = new ArrayList();
        this.media = new ArrayList();
        this.extendedMetadata = new ArrayList();
        this.offers = new ArrayList();
        this.audioLang = "";
        this.playbackRestrictions = new ArrayList();
    }

    /**
     * Builds a fresh ChannelData and assigns each field across by name. The result holds the same
     * list instances as this model, so a later change to a list through either object is seen by
     * both. cacheKey and sortKey have no target here and are left behind.
     */
    public ChannelData toChannelData() {
        ChannelData channelData = new ChannelData();
        channelData.type = type;
        channelData.id = id;
        channelData.name = name;
        channelData.thumbnail_id = thumbnailId;
        channelData.media_class = mediaClass;
        channelData.media_id = mediaId;
        channelData.media_aspect_ratio = mediaAspectRatio;
        channelData.dai_artifact_type = daiArtifactType;
        channelData.sku_ids = skuIds;
        channelData.offers = offers;
        channelData.thumbnail_formats = thumbnailFormats;
        channelData.event_media_id = eventMediaId;
        channelData.is_catchup_enabled = catchupEnabled;
        channelData.catchup_duration = catchupDuration;
        channelData.category = category;
        channelData.has_program_data = hasProgramData;
        channelData.tuner_position = tunerPosition;
        channelData.description = description;
        channelData.network = network;
        channelData.catchupDuration = catchupDurationValue;
        channelData.is_location_chk_reqd = locationCheckRequired;
        channelData.drm_rights = drmRights;
        channelData.channel_number = channelNumber;
        channelData.images = images;
        channelData.media = media;
        channelData.extended_metadata_attribute = extendedMetadata;
        channelData.is_recording_enabled = recordingEnabled;
        channelData.is_timeshift_enabled = timeshiftEnabled;
        channelData.timeshift_duration = timeshiftDuration;
        channelData.is_out_of_home_playback_enabled = outOfHomePlaybackEnabled;
        channelData.audio_lang = audioLang;
        channelData.playback_restrictions = playbackRestrictions;
        return channelData;
    }

    /**
     * Copies each field of channelData as it is, with no defaulting, so a null there stays null
     * here. Lists are shared, not copied. sortKey stays null. channelData itself must not be null,
     * because its fields are read directly and the first read would throw NullPointerException.
     */
    public ChannelModel(ChannelData channelData, String cacheKey) {
        this.cacheKey = cacheKey;
        this.type = channelData.type;
        this.id = channelData.id;
        this.name = channelData.name;
        this.thumbnailId = channelData.thumbnail_id;
        this.mediaClass = channelData.media_class;
        this.mediaId = channelData.media_id;
        this.mediaAspectRatio = channelData.media_aspect_ratio;
        this.daiArtifactType = channelData.dai_artifact_type;
        this.skuIds = channelData.sku_ids;
        this.offers = channelData.offers;
        this.thumbnailFormats = channelData.thumbnail_formats;
        this.eventMediaId = channelData.event_media_id;
        this.catchupEnabled = channelData.is_catchup_enabled;
        this.catchupDuration = channelData.catchup_duration;
        this.category = channelData.category;
        this.hasProgramData = channelData.has_program_data;
        this.tunerPosition = channelData.tuner_position;
        this.description = channelData.description;
        this.network = channelData.network;
        this.catchupDurationValue = channelData.catchupDuration;
        this.locationCheckRequired = channelData.is_location_chk_reqd;
        this.drmRights = channelData.drm_rights;
        this.channelNumber = channelData.channel_number;
        this.images = channelData.images;
        this.media = channelData.media;
        this.extendedMetadata = channelData.extended_metadata_attribute;
        this.recordingEnabled = channelData.is_recording_enabled;
        this.timeshiftEnabled = channelData.is_timeshift_enabled;
        this.timeshiftDuration = channelData.timeshift_duration;
        this.outOfHomePlaybackEnabled = channelData.is_out_of_home_playback_enabled;
        this.audioLang = channelData.audio_lang;
        this.playbackRestrictions = channelData.playback_restrictions;
    }

    /**
     * Sets every field, sortKey included, straight from the arguments, with no defaults, so a null
     * argument leaves that field null. The parameters do not follow the field declaration order:
     * sortKey and cacheKey come before type, and channelNumber comes before drmRights. Callers
     * must match this signature, not the field list.
     */
    public ChannelModel(Long sortKey, String cacheKey, String type, String id, String name, String thumbnailId,
                        String mediaClass, String mediaId, String mediaAspectRatio, String daiArtifactType,
                        List<String> skuIds, List<String> thumbnailFormats, String eventMediaId, Boolean catchupEnabled,
                        Long catchupDuration, List<String> category, Boolean hasProgramData, Integer tunerPosition,
                        String description, String network, Long catchupDurationValue, Boolean locationCheckRequired,
                        Long channelNumber, List<String> drmRights, List<ImageData> images,
                        List<MediaData> media, List<ExtendedMetaData> extendedMetadata, List<OfferInfo> offers,
                        Boolean recordingEnabled, Boolean timeshiftEnabled, Long timeshiftDuration,
                        Boolean outOfHomePlaybackEnabled, String audioLang, List<String> playbackRestrictions) {

        this.sortKey = sortKey;
        this.cacheKey = cacheKey;
        this.type = type;
        this.id = id;
        this.name = name;
        this.thumbnailId = thumbnailId;
        this.mediaClass = mediaClass;
        this.mediaId = mediaId;
        this.mediaAspectRatio = mediaAspectRatio;
        this.daiArtifactType = daiArtifactType;
        this.skuIds = skuIds;
        this.thumbnailFormats = thumbnailFormats;
        this.eventMediaId = eventMediaId;
        this.catchupEnabled = catchupEnabled;
        this.catchupDuration = catchupDuration;
        this.category = category;
        this.hasProgramData = hasProgramData;
        this.tunerPosition = tunerPosition;
        this.description = description;
        this.network = network;
        this.catchupDurationValue = catchupDurationValue;
        this.locationCheckRequired = locationCheckRequired;
        this.channelNumber = channelNumber;
        this.drmRights = drmRights;
        this.images = images;
        this.media = media;
        this.extendedMetadata = extendedMetadata;
        this.offers = offers;
        this.recordingEnabled = recordingEnabled;
        this.timeshiftEnabled = timeshiftEnabled;
        this.timeshiftDuration = timeshiftDuration;
        this.outOfHomePlaybackEnabled = outOfHomePlaybackEnabled;
        this.audioLang = audioLang;
        this.playbackRestrictions = playbackRestrictions;
    }

}
