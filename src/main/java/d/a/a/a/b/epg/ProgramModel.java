/*
 * Holds one program entry as public fields and maps it to and from the REST ProgramData type. The
 * no-argument constructor fills neutral defaults, one constructor copies from a ProgramData and
 * records a cache key, and one takes an explicit value for every field. toProgramData builds the
 * outgoing ProgramData. Unlike ChannelModel, most scalar fields here are primitives, so they can
 * never be null and fall back to 0 or false. List fields are passed by reference in every mapping,
 * so a model and its ProgramData share list objects.
 */
package d.a.a.a.b.epg;

import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.OfferInfo;
import com.symerex.client.rest.data.ProgramData;

import java.util.ArrayList;
import java.util.List;

public class ProgramModel{

    public String id;
    public String name;
    public String description;
    public String type;
    public String sharedRefId;
    public List<OfferInfo> offers;
    public List<String> skuIds;
    public List<String> providerNetworks;
    public long startTime;
    public long endTime;
    public long expires;
    public long startOfAvailability;
    public long duration;
    public boolean allowRecording;
    public String thumbnailId;
    public List<String> thumbnailFormats;
    public boolean isEpisode;
    public boolean isLive;
    public String channelId;
    public List<String> genreList;
    public List<String> videoFlags;
    public String year;
    public boolean isRepeat;
    public String seriesId;
    public String seriesName;
    public String seriesDescription;
    public long originalAirDate;
    public boolean letterBox;
    public List<String> category;
    public String childProtectionRating;
    public int parentalControlMinimumAge;
    public List<ImageData> images;
    public String episodeId;
    public List<String> actorsList;
    public List<String> drmRights;
    public boolean locationCheckRequired;
    public boolean catchupEnabled;
    /**
     * The default constructor does not assign it, so it keeps Java's default false.
     */
    public boolean startoverEnabled;
    /**
     * The only catch-up duration here. It maps to catchup_duration in both directions, and there
     * is no counterpart of ChannelModel's separate catchupDurationValue.
     */
    public long catchupDuration;
    public boolean timeshiftEnabled;
    public long timeshiftDuration;
    public boolean recordingEnabled;
    public long suspensionTime;
    public long linkedChannelNumber;
    public String episodeNumber;
    public String seasonNumber;
    public String audioLang;
    public String subcategory;
    public List<ExtendedMetaData> extendedMetadataAttribute;
    /**
     * Filled by the ProgramData constructor from media_aspect_ratio and by the full-argument
     * constructor, but toProgramData has no assignment for it, so a value set here never reaches
     * an outgoing ProgramData.
     */
    public String mediaAspectRatio;
    /**
     * Null in a default instance, unlike ChannelModel, whose default constructor uses an empty
     * string. Only the two argument-taking constructors set it, and toProgramData does not carry
     * it.
     */
    public String cacheKey;
    /**
     * Boxed and null unless the full-argument constructor supplied it. It is not part of
     * ProgramData.
     */
    public Long sortKey;

    /**
     * Leaves cacheKey, sortKey and startoverEnabled unassigned, so the two keys are null and
     * startoverEnabled is false. Every other string is empty, every list is its own new ArrayList,
     * and every number is 0.
     */
    public ProgramModel() {
        this.id = "";
        this.name = "";
        this.description = "";
        this.type = "";
        this.sharedRefId = "";
        this.offers = new ArrayList();
        this.skuIds = new ArrayList();
        this.providerNetworks = new ArrayList();
        this.startTime = 0;
        this.endTime = 0;
        this.expires = 0;
        this.startOfAvailability = 0;
        this.duration = 0;
        this.allowRecording = false;
        this.thumbnailId = "";
        this.thumbnailFormats = new ArrayList();
        this.isEpisode = false;
        this.isLive = false;
        this.channelId = "";
        this.genreList = new ArrayList();
        this.videoFlags = new ArrayList();
        this.year = "";
        this.isRepeat = false;
        this.seriesId = "";
        this.seriesName = "";
        this.seriesDescription = "";
        this.originalAirDate = 0;
        this.letterBox = false;
        this.category = new ArrayList();
        this.childProtectionRating = "";
        this.parentalControlMinimumAge = 0;
        this.images = new ArrayList();
        this.episodeId = "";
        this.actorsList = new ArrayList();
        this.drmRights = new ArrayList();
        this.locationCheckRequired = false;
        this.catchupEnabled = false;
        this.catchupDuration = 0;
        this.timeshiftEnabled = false;
        this.timeshiftDuration = 0;
        this.recordingEnabled = false;
        this.suspensionTime = 0;
        this.linkedChannelNumber = 0;
        this.episodeNumber = "";
        this.seasonNumber = "";
        this.audioLang = "";
        this.subcategory = "";
        this.extendedMetadataAttribute = new ArrayList();
        this.mediaAspectRatio = "";
    }

    /**
     * Assigns fields one to one into a fresh ProgramData. cacheKey, sortKey and mediaAspectRatio
     * are not written. After its declaration, the local variable shares the class's name, so
     * ProgramData inside this method refers to the variable, not the type.
     */
    public ProgramData toProgramData() {
        ProgramData ProgramData = new ProgramData();
        ProgramData.id = id;
        ProgramData.name = name;
        ProgramData.description = description;
        ProgramData.type = type;
        ProgramData.shared_ref_id = sharedRefId;
        ProgramData.offers = offers;
        ProgramData.sku_ids = skuIds;
        ProgramData.provider_networks = providerNetworks;
        ProgramData.start_time = startTime;
        ProgramData.end_time = endTime;
        ProgramData.expires = expires;
        ProgramData.start_of_availability = startOfAvailability;
        ProgramData.duration = duration;
        ProgramData.allow_recording = allowRecording;
        ProgramData.thumbnail_id = thumbnailId;
        ProgramData.thumbnail_formats = thumbnailFormats;
        ProgramData.is_live = isLive;
        ProgramData.channel_id = channelId;
        ProgramData.genre_list = genreList;
        ProgramData.video_flags = videoFlags;
        ProgramData.is_repeat = isRepeat;
        ProgramData.series_id = seriesId;
        ProgramData.series_name = seriesName;
        ProgramData.original_air_date = originalAirDate;
        ProgramData.letter_box = letterBox;
        ProgramData.category = category;
        ProgramData.images = images;
        ProgramData.drm_rights = drmRights;
        ProgramData.parental_control_minimum_age = parentalControlMinimumAge;
        ProgramData.is_location_chk_reqd = locationCheckRequired;
        ProgramData.is_catchup_enabled = catchupEnabled;
        ProgramData.is_startover_enabled = startoverEnabled;
        ProgramData.catchup_duration = catchupDuration;
        ProgramData.is_timeshift_enabled = timeshiftEnabled;
        ProgramData.timeshift_duration = timeshiftDuration;
        ProgramData.is_recording_enabled = recordingEnabled;
        ProgramData.suspension_time = suspensionTime;
        ProgramData.linked_channel_number = linkedChannelNumber;
        ProgramData.actors_list = actorsList;
        ProgramData.is_episode = isEpisode;
        ProgramData.year = year;
        ProgramData.series_description = seriesDescription;
        ProgramData.episode_id = episodeId;
        ProgramData.child_protection_rating = childProtectionRating;
        ProgramData.episode_number = episodeNumber;
        ProgramData.season_number = seasonNumber;
        ProgramData.audio_lang = audioLang;
        ProgramData.subcategory = subcategory;
        ProgramData.extended_metadata_attribute = extendedMetadataAttribute;
        return ProgramData;
    }

    /**
     * Copies each field of programData as it is and records the cache key. sortKey stays null.
     * programData must not be null, since its fields are read directly. Unlike toProgramData, this
     * direction also reads the aspect ratio.
     */
    public ProgramModel(ProgramData programData, String cacheKey) {
        this.cacheKey = cacheKey;
        this.id = programData.id;
        this.name = programData.name;
        this.description = programData.description;
        this.type = programData.type;
        this.sharedRefId = programData.shared_ref_id;
        this.providerNetworks = programData.provider_networks;
        this.offers = programData.offers;
        this.skuIds = programData.sku_ids;
        this.startTime = programData.start_time;
        this.endTime = programData.end_time;
        this.expires = programData.expires;
        this.startOfAvailability = programData.start_of_availability;
        this.duration = programData.duration;
        this.allowRecording = programData.allow_recording;
        this.thumbnailId = programData.thumbnail_id;
        this.thumbnailFormats = programData.thumbnail_formats;
        this.isEpisode = programData.is_episode;
        this.isLive = programData.is_live;
        this.channelId = programData.channel_id;
        this.genreList = programData.genre_list;
        this.year = programData.year;
        this.videoFlags = programData.video_flags;
        this.isRepeat = programData.is_repeat;
        this.seriesId = programData.series_id;
        this.seriesName = programData.series_name;
        this.seriesDescription = programData.series_description;
        this.originalAirDate = programData.original_air_date;
        this.letterBox = programData.letter_box;
        this.category = programData.category;
        this.childProtectionRating = programData.child_protection_rating;
        this.parentalControlMinimumAge = programData.parental_control_minimum_age;
        this.images = programData.images;
        this.episodeId = programData.episode_id;
        this.actorsList = programData.actors_list;
        this.drmRights = programData.drm_rights;
        this.locationCheckRequired = programData.is_location_chk_reqd;
        this.catchupEnabled = programData.is_catchup_enabled;
        this.startoverEnabled = programData.is_startover_enabled;
        this.catchupDuration = programData.catchup_duration;
        this.timeshiftEnabled = programData.is_timeshift_enabled;
        this.timeshiftDuration = programData.timeshift_duration;
        this.recordingEnabled = programData.is_recording_enabled;
        this.suspensionTime = programData.suspension_time;
        this.linkedChannelNumber = programData.linked_channel_number;
        this.episodeNumber = programData.episode_number;
        this.seasonNumber = programData.season_number;
        this.audioLang = programData.audio_lang;
        this.subcategory = programData.subcategory;
        this.extendedMetadataAttribute = programData.extended_metadata_attribute;
        this.mediaAspectRatio = programData.media_aspect_ratio;
    }

    /**
     * Sets every field, sortKey included, from its arguments without defaults, so null strings or
     * lists pass straight into the fields. The order follows neither the field declarations nor
     * ProgramData: scalars come first, then eight consecutive List<String> parameters
     * (providerNetworks to actorsList), then images, offers, audioLang, subcategory,
     * extendedMetadataAttribute and mediaAspectRatio. Runs of same-typed parameters, such as the
     * five longs from startTime to duration and the three booleans from locationCheckRequired to
     * startoverEnabled, mean a misordered call still compiles.
     */
    public ProgramModel(Long sortKey, String cacheKey, String id, String name, String description, String type,
                        String sharedRefId, long startTime, long endTime, long expires, long startOfAvailability,
                        long duration, boolean allowRecording, String thumbnailId,boolean isEpisode, boolean isLive,
                        String channelId, String year,boolean isRepeat,String seriesId,String seriesName,String seriesDescription,
                        String episodeId, long originalAirDate, boolean letterBox, String childProtectionRating,
                        int parentalControlMinimumAge, boolean locationCheckRequired, boolean catchupEnabled,boolean startoverEnabled,
                        long catchupDuration,boolean timeshiftEnabled, long timeshiftDuration,boolean recordingEnabled,
                        long suspensionTime, long linkedChannelNumber,String episodeNumber,
                        String seasonNumber, List<String> providerNetworks, List<String> skuIds,
                        List<String> thumbnailFormats, List<String> genreList, List<String> videoFlags, List<String> category,
                        List<String> drmRights, List<String> actorsList, List<ImageData> images,
                        List<OfferInfo> offers,String audioLang,
                        String subcategory, List<ExtendedMetaData> extendedMetadataAttribute,String mediaAspectRatio) {

        this.sortKey = sortKey;
        this.cacheKey = cacheKey;
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.sharedRefId = sharedRefId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.expires = expires;
        this.startOfAvailability = startOfAvailability;
        this.duration = duration;
        this.allowRecording = allowRecording;
        this.thumbnailId = thumbnailId;
        this.isEpisode = isEpisode;
        this.isLive = isLive;
        this.channelId = channelId;
        this.year = year;
        this.isRepeat = isRepeat;
        this.seriesId = seriesId;
        this.seriesName = seriesName;
        this.seriesDescription = seriesDescription;
        this.episodeId = episodeId;
        this.originalAirDate = originalAirDate;
        this.letterBox = letterBox;
        this.childProtectionRating = childProtectionRating ;
        this.parentalControlMinimumAge = parentalControlMinimumAge;
        this.locationCheckRequired = locationCheckRequired;
        this.catchupEnabled = catchupEnabled;
        this.startoverEnabled = startoverEnabled;
        this.catchupDuration = catchupDuration;
        this.timeshiftEnabled = timeshiftEnabled;
        this.timeshiftDuration = timeshiftDuration;
        this.recordingEnabled = recordingEnabled;
        this.suspensionTime = suspensionTime;
        this.linkedChannelNumber = linkedChannelNumber;
        this.episodeNumber = episodeNumber;
        this.seasonNumber = seasonNumber;
        this.providerNetworks = providerNetworks;
        this.skuIds = skuIds;
        this.thumbnailFormats = thumbnailFormats;
        this.genreList = genreList;
        this.videoFlags = videoFlags;
        this.category = category;
        this.drmRights = drmRights;
        this.actorsList = actorsList;
        this.images = images;
        this.offers = offers;
        this.audioLang = audioLang;
        this.subcategory = subcategory;
        this.extendedMetadataAttribute = extendedMetadataAttribute;
        this.mediaAspectRatio = mediaAspectRatio;
    }

}
