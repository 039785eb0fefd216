/*
 * Maps ProgramModel entities to and from the 52-column GDPROGRAM_DATA table for greenDAO. Both
 * bindValues methods write entity fields to statement indices 1 to 52, and readEntity reads the
 * same columns back from cursor offsets 0 to 51, so a column's bind index is always its read
 * offset plus one. String lists are stored as one joined string and split on read. Image, offer
 * and extended-metadata lists go through converter or parser objects. Booleans are stored as 1 or
 * 0. sortKey is the primary key: it can be left null for the database to assign, and
 * updateKeyAfterInsert then copies the new row id back into the entity.
 */
package com.symerex.client.connect.core.epg;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.OfferInfo;

import d.a.a.a.b.epg.EpgDaoSession;
import d.a.a.a.b.epg.EpgUtils;
import d.a.a.a.b.epg.ProgramModel;
import app.track.model.StringUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * DAO for table "GDPROGRAM_DATA".
*/
public class GDProgramDataDao extends AbstractDao {

    /**
     * Table name used for this DAO; every column in Properties belongs to this table.
     */
    public static final String TABLENAME = "GDPROGRAM_DATA";

    /**
     * Properties of entity ProgramModel, one per column of the table.
    */
    public static class Properties{
        /**
         * Each entry's first number equals the cursor offset used for that column in readEntity(Cursor,
         * int), and is one less than its bind index. For example, OFFERS is 47: it is bound at
         * index 48 and read at offset + 47. Keep all three in step when adding or reordering
         * columns.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * The property is named batchId, but both bindValues methods fill this column from the
         * entity's cacheKey field, so code that searches for batchId on the entity will not find
         * it.
         */
        public final static Property BatchId = new Property(1, String.class, "batchId", false, "BATCH_ID");
        public final static Property Id = new Property(2, String.class, "id", false, "ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property Shared_ref_id = new Property(6, String.class, "shared_ref_id", false, "SHARED_REF_ID");
        /**
         * This and the other long-typed properties map to primitive entity fields, which are
         * always bound and never NULL, so a stored 0 cannot be told apart from an unset value.
         */
        public final static Property Start_time = new Property(7, long.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(8, long.class, "end_time", false, "END_TIME");
        public final static Property Expires = new Property(9, long.class, "expires", false, "EXPIRES");
        public final static Property Start_of_availability = new Property(10, long.class, "start_of_availability", false, "START_OF_AVAILABILITY");
        public final static Property Duration = new Property(11, long.class, "duration", false, "DURATION");
        /**
         * Boolean columns are written as 1 or 0, and readEntity treats any nonzero short as true.
         */
        public final static Property Allow_recording = new Property(12, boolean.class, "allow_recording", false, "ALLOW_RECORDING");
        public final static Property Thumbnail_id = new Property(13, String.class, "thumbnail_id", false, "THUMBNAIL_ID");
        public final static Property Is_episode = new Property(14, boolean.class, "is_episode", false, "IS_EPISODE");
        public final static Property Is_live = new Property(15, boolean.class, "is_live", false, "IS_LIVE");
        public final static Property Channel_id = new Property(16, String.class, "channel_id", false, "CHANNEL_ID");
        public final static Property Year = new Property(17, String.class, "year", false, "YEAR");
        public final static Property Is_repeat = new Property(18, boolean.class, "is_repeat", false, "IS_REPEAT");
        public final static Property Series_id = new Property(19, String.class, "series_id", false, "SERIES_ID");
        public final static Property Series_name = new Property(20, String.class, "series_name", false, "SERIES_NAME");
        public final static Property Series_description = new Property(21, String.class, "series_description", false, "SERIES_DESCRIPTION");
        public final static Property Episode_id = new Property(22, String.class, "episode_id", false, "EPISODE_ID");
        public final static Property Original_air_date = new Property(23, long.class, "original_air_date", false, "ORIGINAL_AIR_DATE");
        public final static Property Letter_box = new Property(24, boolean.class, "letter_box", false, "LETTER_BOX");
        public final static Property Child_protection_rating = new Property(25, String.class, "child_protection_rating", false, "CHILD_PROTECTION_RATING");
        /**
         * This is the only int-typed column: it is bound with bindLong and read back with getInt.
         */
        public final static Property Parental_control_minimum_age = new Property(26, int.class, "parental_control_minimum_age", false, "PARENTAL_CONTROL_MINIMUM_AGE");
        public final static Property Is_location_chk_reqd = new Property(27, boolean.class, "is_location_chk_reqd", false, "IS_LOCATION_CHK_REQD");
        public final static Property Is_catchup_enabled = new Property(28, boolean.class, "is_catchup_enabled", false, "IS_CATCHUP_ENABLED");
        public final static Property Is_startover_enabled = new Property(29, boolean.class, "is_startover_enabled", false, "IS_STARTOVER_ENABLED");
        public final static Property Catchup_duration = new Property(30, long.class, "catchup_duration", false, "CATCHUP_DURATION");
        public final static Property Is_timeshift_enabled = new Property(31, boolean.class, "is_timeshift_enabled", false, "IS_TIMESHIFT_ENABLED");
        public final static Property Timeshift_duration = new Property(32, long.class, "timeshift_duration", false, "TIMESHIFT_DURATION");
        public final static Property Is_recording_enabled = new Property(33, boolean.class, "is_recording_enabled", false, "IS_RECORDING_ENABLED");
        public final static Property Suspension_time = new Property(34, long.class, "suspension_time", false, "SUSPENSION_TIME");
        public final static Property Linked_channel_number = new Property(35, long.class, "linked_channel_number", false, "LINKED_CHANNEL_NUMBER");
        public final static Property Episode_number = new Property(36, String.class, "episode_number", false, "EPISODE_NUMBER");
        public final static Property Season_number = new Property(37, String.class, "season_number", false, "SEASON_NUMBER");
        public final static Property Provider_networks = new Property(38, String.class, "provider_networks", false, "PROVIDER_NETWORKS");
        /**
         * The column is declared as String, but the entity field is a List of strings. It is
         * joined into one string on write and split on read.
         */
        public final static Property Sku_ids = new Property(39, String.class, "sku_ids", false, "SKU_IDS");
        public final static Property Thumbnail_formats = new Property(40, String.class, "thumbnail_formats", false, "THUMBNAIL_FORMATS");
        public final static Property Genre_list = new Property(41, String.class, "genre_list", false, "GENRE_LIST");
        public final static Property Video_flags = new Property(42, String.class, "video_flags", false, "VIDEO_FLAGS");
        public final static Property Category = new Property(43, String.class, "category", false, "CATEGORY");
        public final static Property Drm_rights = new Property(44, String.class, "drm_rights", false, "DRM_RIGHTS");
        public final static Property Actors_list = new Property(45, String.class, "actors_list", false, "ACTORS_LIST");
        /**
         * Holds the serialized image list produced by imagesConverter. readEntity turns it back
         * into a list with the same converter.
         */
        public final static Property Images = new Property(46, String.class, "images", false, "IMAGES");
        /**
         * Holds the serialized offer list. The write path uses offersConverter, while readEntity
         * parses the text with the OfferInfoListType parser.
         */
        public final static Property Offers = new Property(47, String.class, "offers", false, "OFFERS");
        public final static Property Audio_lang = new Property(48, String.class, "audio_lang", false, "AUDIO_LANG");
        public final static Property Subcategory = new Property(49, String.class, "subcategory", false, "SUBCATEGORY");
        /**
         * Written through extendedMetadataConverter and read through the ExtendedMetaDataListType
         * parser, like the offers column.
         */
        public final static Property Extended_metadata_attribute = new Property(50, String.class, "extended_metadata_attribute", false, "EXTENDED_METADATA_ATTRIBUTE");
        public final static Property Media_aspect_ratio = new Property(51, String.class, "media_aspect_ratio", false, "MEDIA_ASPECT_RATIO");
    }

    public final EpgUtils.EmptyHolder providerNetworksConverter = new EpgUtils.EmptyHolder();

    public final EpgUtils.EmptyHolder skuIdsConverter = new EpgUtils.EmptyHolder();

    public final EpgUtils.EmptyHolder thumbnailFormatsConverter = new EpgUtils.EmptyHolder();

    public final EpgUtils.EmptyHolder genreListConverter = new EpgUtils.EmptyHolder();

    public final EpgUtils.EmptyHolder videoFlagsConverter = new EpgUtils.EmptyHolder();

    public final EpgUtils.EmptyHolder categoryConverter = new EpgUtils.EmptyHolder();

    public final EpgUtils.EmptyHolder drmRightsConverter = new EpgUtils.EmptyHolder();

    public final EpgUtils.EmptyHolder actorsListConverter = new EpgUtils.EmptyHolder();

    /**
     * One converter instance is shared by both bindValues methods and readEntity for the images
     * column, so it handles both directions for that column.
     */
    public final EpgUtils.ImageDataListType imagesConverter = new EpgUtils.ImageDataListType();

    /**
     * Used only when binding offers. Reading offers goes through the static parser in readEntity
     * instead of this instance.
     */
    public final EpgUtils.OfferInfoListType offersConverter = new EpgUtils.OfferInfoListType();

    /**
     * Used only when binding the extended-metadata column. Reading goes through the static parser
     * in readEntity.
     */
    public final EpgUtils.ExtendedMetaDataListType extendedMetadataConverter = new EpgUtils.ExtendedMetaDataListType();

    /**
     * The config and session are passed straight to AbstractDao, which uses them to run statements
     * against this table.
     */
    public GDProgramDataDao(org.greenrobot.greendao.internal.DaoConfig config, EpgDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Binds all columns of the entity to a plain SQLite statement. */
    @Override
    public void bindValues(SQLiteStatement stmt, Object entityObject) {
        // The entity is taken as Object and cast, so passing anything other than a ProgramModel
        // fails here with a ClassCastException before any value is bound.
        ProgramModel entity = (ProgramModel) entityObject;
        // SQLite keeps bindings between uses of a prepared statement. Because null fields below
        // are simply skipped, clearing first is what makes them NULL. Without it, a skipped slot
        // would keep the previous entity's value.
        stmt.clearBindings();
 
        Long sortKey = entity.sortKey;
        if (sortKey != null) {
            // The sortKey goes into the _id column. When it is null the slot stays NULL, and after
            // insert updateKeyAfterInsert(Object, long) writes the returned row id back into sortKey.
            stmt.bindLong(1, sortKey);
        }
 
        // The value comes from the entity's cacheKey field and goes into the BATCH_ID column at
        // index 2.
        String batchId = entity.cacheKey;
        if (batchId != null) {
            stmt.bindString(2, batchId);
        }
 
        // Each nullable string follows the same pattern. A null field leaves its slot cleared, so
        // it is stored as NULL, and readEntity maps NULL back to null.
        String id = entity.id;
        if (id != null) {
            stmt.bindString(3, id);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String description = entity.description;
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String type = entity.type;
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String sharedRefId = entity.sharedRefId;
        if (sharedRefId != null) {
            stmt.bindString(7, sharedRefId);
        }
        // Primitive fields have no null check and are always bound. For example, a startTime of 0
        // is stored as 0, not NULL.
        stmt.bindLong(8, entity.startTime);
        stmt.bindLong(9, entity.endTime);
        stmt.bindLong(10, entity.expires);
        stmt.bindLong(11, entity.startOfAvailability);
        stmt.bindLong(12, entity.duration);
        // true becomes 1L and false becomes 0L. readEntity restores the flag with getShort(...) !=
        // 0.
        stmt.bindLong(13, entity.allowRecording ? 1L: 0L);
 
        String thumbnailId = entity.thumbnailId;
        if (thumbnailId != null) {
            stmt.bindString(14, thumbnailId);
        }
        stmt.bindLong(15, entity.isEpisode ? 1L: 0L);
        stmt.bindLong(16, entity.isLive ? 1L: 0L);
 
        String channelId = entity.channelId;
        if (channelId != null) {
            stmt.bindString(17, channelId);
        }
 
        String year = entity.year;
        if (year != null) {
            stmt.bindString(18, year);
        }
        stmt.bindLong(19, entity.isRepeat ? 1L: 0L);
 
        String seriesId = entity.seriesId;
        if (seriesId != null) {
            stmt.bindString(20, seriesId);
        }
 
        String seriesName = entity.seriesName;
        if (seriesName != null) {
            stmt.bindString(21, seriesName);
        }
 
        String seriesDescription = entity.seriesDescription;
        if (seriesDescription != null) {
            stmt.bindString(22, seriesDescription);
        }
 
        String episodeId = entity.episodeId;
        if (episodeId != null) {
            stmt.bindString(23, episodeId);
        }
        stmt.bindLong(24, entity.originalAirDate);
        stmt.bindLong(25, entity.letterBox ? 1L: 0L);
 
        String childProtectionRating = entity.childProtectionRating;
        if (childProtectionRating != null) {
            stmt.bindString(26, childProtectionRating);
        }
        // The int is widened to long for bindLong. readEntity narrows it back with getInt at
        // offset 26.
        stmt.bindLong(27, entity.parentalControlMinimumAge);
        stmt.bindLong(28, entity.locationCheckRequired ? 1L: 0L);
        stmt.bindLong(29, entity.catchupEnabled ? 1L: 0L);
        stmt.bindLong(30, entity.startoverEnabled ? 1L: 0L);
        stmt.bindLong(31, entity.catchupDuration);
        stmt.bindLong(32, entity.timeshiftEnabled ? 1L: 0L);
        stmt.bindLong(33, entity.timeshiftDuration);
        stmt.bindLong(34, entity.recordingEnabled ? 1L: 0L);
        stmt.bindLong(35, entity.suspensionTime);
        stmt.bindLong(36, entity.linkedChannelNumber);
 
        String episodeNumber = entity.episodeNumber;
        if (episodeNumber != null) {
            stmt.bindString(37, episodeNumber);
        }
 
        String seasonNumber = entity.seasonNumber;
        if (seasonNumber != null) {
            stmt.bindString(38, seasonNumber);
        }
 
        List<String> providerNetworks = entity.providerNetworks;
        if (providerNetworks != null) {
            // The list is joined into one string, and readEntity splits it back from offset 38. A
            // null list is stored as NULL and comes back as null, so null and non-null lists stay
            // distinct.
            stmt.bindString(39, StringUtils.join(providerNetworks));
        }
 
        List<String> skuIds = entity.skuIds;
        if (skuIds != null) {
            stmt.bindString(40, StringUtils.join(skuIds));
        }
 
        List<String> thumbnailFormats = entity.thumbnailFormats;
        if (thumbnailFormats != null) {
            stmt.bindString(41, StringUtils.join(thumbnailFormats));
        }
 
        List<String> genreList = entity.genreList;
        if (genreList != null) {
            stmt.bindString(42, StringUtils.join(genreList));
        }
 
        List<String> videoFlags = entity.videoFlags;
        if (videoFlags != null) {
            stmt.bindString(43, StringUtils.join(videoFlags));
        }
 
        List<String> category = entity.category;
        if (category != null) {
            stmt.bindString(44, StringUtils.join(category));
        }
 
        List<String> drmRights = entity.drmRights;
        if (drmRights != null) {
            stmt.bindString(45, StringUtils.join(drmRights));
        }
 
        List<String> actorsList = entity.actorsList;
        if (actorsList != null) {
            stmt.bindString(46, StringUtils.join(actorsList));
        }
 
        List<ImageData> images = entity.images;
        if (images != null) {
            // Bound at index 47 and read from offset 46 through the same converter's
            // convertToEntityProperty.
            stmt.bindString(47, imagesConverter.convertToDatabaseValue(images));
        }
 
        List<OfferInfo> offers = entity.offers;
        if (offers != null) {
            // The converter's text output is what readEntity later parses at offset 47. Both sides
            // must agree on that format, or stored offers will read back empty.
            stmt.bindString(48, offersConverter.convertToDatabaseValue(offers));
        }
 
        String audioLang = entity.audioLang;
        if (audioLang != null) {
            stmt.bindString(49, audioLang);
        }
 
        String subcategory = entity.subcategory;
        if (subcategory != null) {
            stmt.bindString(50, subcategory);
        }
 
        List<ExtendedMetaData> extendedMetadataAttribute = entity.extendedMetadataAttribute;
        if (extendedMetadataAttribute != null) {
            // Bound at index 51 and read from offset 50 by the ExtendedMetaDataListType parser, so
            // the converter's output must be something that parser accepts.
            stmt.bindString(51, extendedMetadataConverter.convertToDatabaseValue(extendedMetadataAttribute));
        }
 
        String mediaAspectRatio = entity.mediaAspectRatio;
        if (mediaAspectRatio != null) {
            // This is the last of the 52 bindings. A new column must go after it and match
            // Properties index 52 and readEntity offset 52.
            stmt.bindString(52, mediaAspectRatio);
        }
    }


    /** Reads the primary key column, or null when it is empty. */
    @Override
    public Object readKey(Cursor cursor, int offset) {
        // Offset 0 is the _id column, which holds sortKey. For example, with offset 5 the key is
        // read from cursor column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Binds all columns of the entity to a wrapped database statement. */
    @Override
    public void bindValues(DatabaseStatement stmt, Object entityObject) {
        ProgramModel entity = (ProgramModel) entityObject;
        // This must bind the same indices in the same order as bindValues(SQLiteStatement, Object). Any
        // column change has to be made in both methods, or rows written through one path will
        // differ from the other.
        stmt.clearBindings();
 
        Long sortKey = entity.sortKey;
        if (sortKey != null) {
            // The null check above means the unboxing cast never sees null, and the value lands in
            // the _id slot as in the other bind method.
            stmt.bindLong(1, (long)sortKey);
        }
 
        String batchId = entity.cacheKey;
        if (batchId != null) {
            stmt.bindString(2, batchId);
        }
 
        String id = entity.id;
        if (id != null) {
            stmt.bindString(3, id);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String description = entity.description;
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String type = entity.type;
        if (type != null) {
            stmt.bindString(6, type);
        }
 
        String sharedRefId = entity.sharedRefId;
        if (sharedRefId != null) {
            stmt.bindString(7, sharedRefId);
        }
        stmt.bindLong(8, entity.startTime);
        stmt.bindLong(9, entity.endTime);
        stmt.bindLong(10, entity.expires);
        stmt.bindLong(11, entity.startOfAvailability);
        stmt.bindLong(12, entity.duration);
        stmt.bindLong(13, entity.allowRecording ? 1L: 0L);
 
        String thumbnailId = entity.thumbnailId;
        if (thumbnailId != null) {
            stmt.bindString(14, thumbnailId);
        }
        stmt.bindLong(15, entity.isEpisode ? 1L: 0L);
        stmt.bindLong(16, entity.isLive ? 1L: 0L);
 
        String channelId = entity.channelId;
        if (channelId != null) {
            stmt.bindString(17, channelId);
        }
 
        String year = entity.year;
        if (year != null) {
            stmt.bindString(18, year);
        }
        stmt.bindLong(19, entity.isRepeat ? 1L: 0L);
 
        String seriesId = entity.seriesId;
        if (seriesId != null) {
            stmt.bindString(20, seriesId);
        }
 
        String seriesName = entity.seriesName;
        if (seriesName != null) {
            stmt.bindString(21, seriesName);
        }
 
        String seriesDescription = entity.seriesDescription;
        if (seriesDescription != null) {
            stmt.bindString(22, seriesDescription);
        }
 
        String episodeId = entity.episodeId;
        if (episodeId != null) {
            stmt.bindString(23, episodeId);
        }
        stmt.bindLong(24, entity.originalAirDate);
        stmt.bindLong(25, entity.letterBox ? 1L: 0L);
 
        String childProtectionRating = entity.childProtectionRating;
        if (childProtectionRating != null) {
            stmt.bindString(26, childProtectionRating);
        }
        stmt.bindLong(27, entity.parentalControlMinimumAge);
        stmt.bindLong(28, entity.locationCheckRequired ? 1L: 0L);
        stmt.bindLong(29, entity.catchupEnabled ? 1L: 0L);
        stmt.bindLong(30, entity.startoverEnabled ? 1L: 0L);
        stmt.bindLong(31, entity.catchupDuration);
        stmt.bindLong(32, entity.timeshiftEnabled ? 1L: 0L);
        stmt.bindLong(33, entity.timeshiftDuration);
        stmt.bindLong(34, entity.recordingEnabled ? 1L: 0L);
        stmt.bindLong(35, entity.suspensionTime);
        stmt.bindLong(36, entity.linkedChannelNumber);
 
        String episodeNumber = entity.episodeNumber;
        if (episodeNumber != null) {
            stmt.bindString(37, episodeNumber);
        }
 
        String seasonNumber = entity.seasonNumber;
        if (seasonNumber != null) {
            stmt.bindString(38, seasonNumber);
        }
 
        List<String> providerNetworks = entity.providerNetworks;
        if (providerNetworks != null) {
            stmt.bindString(39, StringUtils.join(providerNetworks));
        }
 
        List<String> skuIds = entity.skuIds;
        if (skuIds != null) {
            stmt.bindString(40, StringUtils.join(skuIds));
        }
 
        List<String> thumbnailFormats = entity.thumbnailFormats;
        if (thumbnailFormats != null) {
            stmt.bindString(41, StringUtils.join(thumbnailFormats));
        }
 
        List<String> genreList = entity.genreList;
        if (genreList != null) {
            stmt.bindString(42, StringUtils.join(genreList));
        }
 
        List<String> videoFlags = entity.videoFlags;
        if (videoFlags != null) {
            stmt.bindString(43, StringUtils.join(videoFlags));
        }
 
        List<String> category = entity.category;
        if (category != null) {
            stmt.bindString(44, StringUtils.join(category));
        }
 
        List<String> drmRights = entity.drmRights;
        if (drmRights != null) {
            stmt.bindString(45, StringUtils.join(drmRights));
        }
 
        List<String> actorsList = entity.actorsList;
        if (actorsList != null) {
            stmt.bindString(46, StringUtils.join(actorsList));
        }
 
        List<ImageData> images = entity.images;
        if (images != null) {
            stmt.bindString(47, imagesConverter.convertToDatabaseValue(images));
        }
 
        List<OfferInfo> offers = entity.offers;
        if (offers != null) {
            stmt.bindString(48, offersConverter.convertToDatabaseValue(offers));
        }
 
        String audioLang = entity.audioLang;
        if (audioLang != null) {
            stmt.bindString(49, audioLang);
        }
 
        String subcategory = entity.subcategory;
        if (subcategory != null) {
            stmt.bindString(50, subcategory);
        }
 
        List<ExtendedMetaData> extendedMetadataAttribute = entity.extendedMetadataAttribute;
        if (extendedMetadataAttribute != null) {
            stmt.bindString(51, extendedMetadataConverter.convertToDatabaseValue(extendedMetadataAttribute));
        }
 
        String mediaAspectRatio = entity.mediaAspectRatio;
        if (mediaAspectRatio != null) {
            stmt.bindString(52, mediaAspectRatio);
        }
    }

    /** Returns the entity's primary key, or null for a null entity. */
    @Override
    public Object getKey(Object entityObject) {
        // The key is sortKey, which is null until either the caller sets it or an insert assigns
        // it.
        ProgramModel entity = (ProgramModel) entityObject;
        if(entity != null) {
            return entity.sortKey;
        } else {
            return null;
        }
    }

    /** Stores the row id assigned on insert as the entity's key. */
    @Override    
    public Object updateKeyAfterInsert(Object entityObject, long rowId) {
        ((ProgramModel) entityObject).sortKey = rowId;
        // After this, getKey(Object) returns the new row id for the entity, so later key lookups see
        // the stored row.
        return rowId;
    }
    
    /** Builds an entity from the cursor row starting at the given column offset. */
    @Override
    public Object readEntity(Cursor cursor, int offset) {
        // Stored offer and metadata lists that fail to parse are read as empty lists
        List<OfferInfo> offers;
        // A NULL column yields a null list, while text that fails to parse yields an empty list,
        // so readers can tell a missing column from an unreadable one.
        if (cursor.isNull(offset + 47)) {
            offers = null;
        } else {
            String storedOffers = cursor.getString(offset + 47);
            try {
                // The static parser is used here rather than offersConverter, so changing the
                // converter's output format affects what this call must accept.
                offers = EpgUtils.OfferInfoListType.Parser.parse(storedOffers);
            } catch (IOException ex) {
                offers = Collections.emptyList();
            }
        }
        List<ExtendedMetaData> extendedMetadataAttribute;
        // Offset 50 is the EXTENDED_METADATA_ATTRIBUTE column, which is bind index 51.
        if (cursor.isNull(offset + 50)) {
            extendedMetadataAttribute = null;
        } else {
            String storedMetadata = cursor.getString(offset + 50);
            try {
                extendedMetadataAttribute = EpgUtils.ExtendedMetaDataListType.Parser.parse(storedMetadata);
            } catch (IOException ex) {
                extendedMetadataAttribute = Collections.emptyList();
            }
        }
        // The arguments are positional and must follow the ProgramModel constructor's parameter
        // order exactly. Swapping two same-typed arguments, such as two strings, would compile but
        // put values in the wrong fields. Each column is read at offset plus its Properties index,
        // so this entity's columns can start anywhere in a wider cursor row.
        ProgramModel entity = new ProgramModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // sortKey
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // batchId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sharedRefId
            cursor.getLong(offset + 7), // startTime
            cursor.getLong(offset + 8), // endTime
            cursor.getLong(offset + 9), // expires
            cursor.getLong(offset + 10), // startOfAvailability
            cursor.getLong(offset + 11), // duration
            cursor.getShort(offset + 12) != 0, // allowRecording
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // thumbnailId
            cursor.getShort(offset + 14) != 0, // isEpisode
            cursor.getShort(offset + 15) != 0, // isLive
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // channelId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // year
            cursor.getShort(offset + 18) != 0, // isRepeat
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // seriesId
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // seriesName
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // seriesDescription
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // episodeId
            cursor.getLong(offset + 23), // originalAirDate
            cursor.getShort(offset + 24) != 0, // letterBox
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // childProtectionRating
            cursor.getInt(offset + 26), // parentalControlMinimumAge
            cursor.getShort(offset + 27) != 0, // locationCheckRequired
            cursor.getShort(offset + 28) != 0, // catchupEnabled
            cursor.getShort(offset + 29) != 0, // startoverEnabled
            cursor.getLong(offset + 30), // catchupDuration
            cursor.getShort(offset + 31) != 0, // timeshiftEnabled
            cursor.getLong(offset + 32), // timeshiftDuration
            cursor.getShort(offset + 33) != 0, // recordingEnabled
            cursor.getLong(offset + 34), // suspensionTime
            cursor.getLong(offset + 35), // linkedChannelNumber
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // episodeNumber
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // seasonNumber
            cursor.isNull(offset + 38) ? null : StringUtils.split(cursor.getString(offset + 38)), // providerNetworks
            cursor.isNull(offset + 39) ? null : StringUtils.split(cursor.getString(offset + 39)), // skuIds
            cursor.isNull(offset + 40) ? null : StringUtils.split(cursor.getString(offset + 40)), // thumbnailFormats
            cursor.isNull(offset + 41) ? null : StringUtils.split(cursor.getString(offset + 41)), // genreList
            cursor.isNull(offset + 42) ? null : StringUtils.split(cursor.getString(offset + 42)), // videoFlags
            cursor.isNull(offset + 43) ? null : StringUtils.split(cursor.getString(offset + 43)), // category
            cursor.isNull(offset + 44) ? null : StringUtils.split(cursor.getString(offset + 44)), // drmRights
            cursor.isNull(offset + 45) ? null : StringUtils.split(cursor.getString(offset + 45)), // actorsList
            cursor.isNull(offset + 46) ? null : imagesConverter.convertToEntityProperty(cursor.getString(offset + 46)), // images
            offers, // offers
            cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48), // audioLang
            cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49), // subcategory
            extendedMetadataAttribute, // extendedMetadataAttribute
            cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51) // mediaAspectRatio
        );
        // The entity comes back with sortKey already filled from the _id column, so getKey and
        // hasKey work on it right away.
        return entity;
    }

    /** Entities of this table can be updated. */
    @Override
    public final boolean isEntityUpdateable() {
        // Returns a constant, so every ProgramModel handled by this DAO is reported as updateable,
        // with no per-entity check.
        return true;
    }

    /**
     * An entity whose sortKey is still null reports no key until an insert runs
     * updateKeyAfterInsert, after which this returns true.
     */
    @Override
    public boolean hasKey(Object entity) {
        return ((ProgramModel) entity).sortKey != null;
    }

    // Nothing refreshes an entity in place, so this AbstractDao hook is not supported.
    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        // Any call to this overload throws, so callers must build a new entity with
        // readEntity(Cursor, int) instead of filling an existing one.
        throw new UnsupportedOperationException();
    }
}
