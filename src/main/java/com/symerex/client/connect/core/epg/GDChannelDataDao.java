/*
 * Stores ChannelModel entities in the GDCHANNEL_DATA SQLite table through greenDAO's AbstractDao.
 * The ordinals in Properties fix each column's position. Both bindValues overloads bind ordinal +
 * 1, and readEntity reads cursor offset + ordinal and passes the values to the ChannelModel
 * constructor in the same order. Scalars are stored as they are and Booleans as 0 or 1. String
 * lists go through StringUtils.join and split, and the image, media, extended-metadata and offer
 * lists are stored as strings from converters and JSON adapters. The row id from an insert becomes
 * the entity's sortKey, which getKey and hasKey also read.
 */
package com.symerex.client.connect.core.epg;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.symerex.client.rest.data.ExtendedMetaData;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.MediaData;
import com.symerex.client.rest.data.OfferInfo;

import d.a.a.a.b.epg.ChannelModel;
import d.a.a.a.b.epg.EpgDaoSession;
import d.a.a.a.b.epg.EpgUtils;
import app.track.model.StringUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Both bindValues overloads, readEntity and Properties must agree on column positions, so adding
 * or moving a column means changing all four in the same order.
 */
public class GDChannelDataDao extends AbstractDao {
    public static final String TABLENAME = "GDCHANNEL_DATA";
    public final EpgUtils.EmptyHolder skuIdsConverter = new EpgUtils.EmptyHolder();
    public final EpgUtils.EmptyHolder thumbnailFormatsConverter = new EpgUtils.EmptyHolder();
    public final EpgUtils.EmptyHolder categoryConverter = new EpgUtils.EmptyHolder();
    public final EpgUtils.EmptyHolder drmRightsConverter = new EpgUtils.EmptyHolder();
    /**
     * Writes the images list to column IMAGES (bind index 25) and reads it back from offset i +
     * 24, so serialize and deserialize have to stay inverses of each other.
     */
    public final EpgUtils.ImageDataListType imagesConverter = new EpgUtils.ImageDataListType();
    public final EpgUtils.MediaDataListType mediaConverter = new EpgUtils.MediaDataListType();
    /**
     * Used only on write, for EXTENDED_METADATA_ATTRIBUTE at bind index 27. readEntity parses that
     * column with EpgUtils.ExtendedMetaDataListType.adapter, so both must use the same text format
     * for the round trip to work.
     */
    public final EpgUtils.ExtendedMetaDataListType extendedMetadataConverter = new EpgUtils.ExtendedMetaDataListType();
    /**
     * Used only on write, for OFFERS at bind index 28. readEntity decodes offset i + 27 with
     * EpgUtils.OfferInfoListType.adapter.
     */
    public final EpgUtils.OfferInfoListType offersConverter = new EpgUtils.OfferInfoListType();
    public final EpgUtils.EmptyHolder playbackRestrictionsConverter = new EpgUtils.EmptyHolder();

    /**
     * The first argument of each Property is its ordinal. readEntity reads column offset + ordinal
     * and bindValues binds ordinal + 1. For example, Channel_number has ordinal 22, is bound at
     * index 23 and is read at i + 22. The last argument is the SQL column name.
     */
    public static class Properties {
        /**
         * The only property marked as primary key (fourth argument true). It holds
         * ChannelModel.sortKey.
         */
        public static final Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * Filled from ChannelModel.cacheKey at bind index 2 and read back from offset i + 1 as the
         * constructor's second argument.
         */
        public static final Property RegionId = new Property(1, String.class, "regionId", false, "REGION_ID");
        public static final Property Type = new Property(2, String.class, "type", false, "TYPE");
        public static final Property Id = new Property(3, String.class, "id", false, "ID");
        public static final Property Name = new Property(4, String.class, "name", false, "NAME");
        public static final Property Thumbnail_id = new Property(5, String.class, "thumbnail_id", false, "THUMBNAIL_ID");
        public static final Property Media_class = new Property(6, String.class, "media_class", false, "MEDIA_CLASS");
        public static final Property Media_id = new Property(7, String.class, "media_id", false, "MEDIA_ID");
        public static final Property Media_aspect_ratio = new Property(8, String.class, "media_aspect_ratio", false, "MEDIA_ASPECT_RATIO");
        public static final Property Dai_artifact_type = new Property(9, String.class, "dai_artifact_type", false, "DAI_ARTIFACT_TYPE");
        public static final Property Sku_ids = new Property(10, String.class, "sku_ids", false, "SKU_IDS");
        public static final Property Thumbnail_formats = new Property(11, String.class, "thumbnail_formats", false, "THUMBNAIL_FORMATS");
        public static final Property Event_media_id = new Property(12, String.class, "event_media_id", false, "EVENT_MEDIA_ID");
        /**
         * Boolean columns hold 1 or 0, and a NULL column maps back to a null Boolean rather than
         * false.
         */
        public static final Property Is_catchup_enabled = new Property(13, Boolean.class, "is_catchup_enabled", false, "IS_CATCHUP_ENABLED");
        /**
         * Catchup_duration (ordinal 14) and CatchupDuration (ordinal 20) are separate columns. The
         * first carries ChannelModel.catchupDuration and the second carries catchupDurationValue.
         */
        public static final Property Catchup_duration = new Property(14, Long.class, "catchup_duration", false, "CATCHUP_DURATION");
        public static final Property Category = new Property(15, String.class, "category", false, "CATEGORY");
        public static final Property Has_program_data = new Property(16, Boolean.class, "has_program_data", false, "HAS_PROGRAM_DATA");
        public static final Property Tuner_position = new Property(17, Integer.class, "tuner_position", false, "TUNER_POSITION");
        public static final Property Description = new Property(18, String.class, "description", false, "DESCRIPTION");
        public static final Property Network = new Property(19, String.class, "network", false, "NETWORK");
        public static final Property CatchupDuration = new Property(20, Long.class, "catchupDuration", false, "CATCHUPDURATION");
        public static final Property Is_location_chk_reqd = new Property(21, Boolean.class, "is_location_chk_reqd", false, "IS_LOCATION_CHK_REQD");
        public static final Property Channel_number = new Property(22, Long.class, "channel_number", false, "CHANNEL_NUMBER");
        public static final Property Drm_rights = new Property(23, String.class, "drm_rights", false, "DRM_RIGHTS");
        public static final Property Images = new Property(24, String.class, "images", false, "IMAGES");
        public static final Property Media = new Property(25, String.class, "media", false, "MEDIA");
        public static final Property Extended_metadata_attribute = new Property(26, String.class, "extended_metadata_attribute", false, "EXTENDED_METADATA_ATTRIBUTE");
        public static final Property Offers = new Property(27, String.class, "offers", false, "OFFERS");
        public static final Property Is_recording_enabled = new Property(28, Boolean.class, "is_recording_enabled", false, "IS_RECORDING_ENABLED");
        public static final Property Is_timeshift_enabled = new Property(29, Boolean.class, "is_timeshift_enabled", false, "IS_TIMESHIFT_ENABLED");
        public static final Property Timeshift_duration = new Property(30, Long.class, "timeshift_duration", false, "TIMESHIFT_DURATION");
        public static final Property Is_out_of_home_playback_enabled = new Property(31, Boolean.class, "is_out_of_home_playback_enabled", false, "IS_OUT_OF_HOME_PLAYBACK_ENABLED");
        public static final Property Audio_lang = new Property(32, String.class, "audio_lang", false, "AUDIO_LANG");
        public static final Property Playback_restrictions = new Property(33, String.class, "playback_restrictions", false, "PLAYBACK_RESTRICTIONS");
    }

    /**
     * Passes the DaoConfig and session to AbstractDao. Beyond that, the only state this class
     * holds is its converter fields.
     */
    public GDChannelDataDao(org.greenrobot.greendao.internal.DaoConfig aVar, EpgDaoSession epgDaoSession) {
        super(aVar, epgDaoSession);
    }

    // Binds every non-null column of the entity to the raw SQLite statement.
    @Override
    public void bindValues(SQLiteStatement sQLiteStatement, Object entity) {
        // Each binding index is the Property ordinal plus one, and the sequence below must match
        // the DatabaseStatement overload line for line.
        ChannelModel channelModel = (ChannelModel) entity;
        // Clearing first sets every parameter to NULL, so a skipped null field leaves its column
        // NULL instead of a value bound for an entity written earlier with the same statement.
        sQLiteStatement.clearBindings();
        // sortKey is the _id primary key. When it is null, the key stays unbound and
        // updateKeyAfterInsert later records the row id.
        Long l = channelModel.sortKey;
        if (l != null) {
            sQLiteStatement.bindLong(1, l.longValue());
        }
        String str = channelModel.cacheKey;
        if (str != null) {
            sQLiteStatement.bindString(2, str);
        }
        String str2 = channelModel.type;
        if (str2 != null) {
            sQLiteStatement.bindString(3, str2);
        }
        String str3 = channelModel.id;
        if (str3 != null) {
            sQLiteStatement.bindString(4, str3);
        }
        String str4 = channelModel.name;
        if (str4 != null) {
            sQLiteStatement.bindString(5, str4);
        }
        String str5 = channelModel.thumbnailId;
        if (str5 != null) {
            sQLiteStatement.bindString(6, str5);
        }
        String str6 = channelModel.mediaClass;
        if (str6 != null) {
            sQLiteStatement.bindString(7, str6);
        }
        String str7 = channelModel.mediaId;
        if (str7 != null) {
            sQLiteStatement.bindString(8, str7);
        }
        String str8 = channelModel.mediaAspectRatio;
        if (str8 != null) {
            sQLiteStatement.bindString(9, str8);
        }
        String str9 = channelModel.daiArtifactType;
        if (str9 != null) {
            sQLiteStatement.bindString(10, str9);
        }
        List<String> list = channelModel.skuIds;
        if (list != null) {
            // String lists are flattened with StringUtils.join here and restored by
            // StringUtils.split in readEntity. Sku ids, thumbnail formats, category, DRM rights
            // and playback restrictions all use this same pair.
            sQLiteStatement.bindString(11, StringUtils.join(list));
        }
        List<String> list2 = channelModel.thumbnailFormats;
        if (list2 != null) {
            sQLiteStatement.bindString(12, StringUtils.join(list2));
        }
        String str10 = channelModel.eventMediaId;
        if (str10 != null) {
            sQLiteStatement.bindString(13, str10);
        }
        Boolean bool = channelModel.catchupEnabled;
        // j starts at 1 and is read only for the out-of-home flag at index 32.
        long j = 1;
        if (bool != null) {
            // Stores true as 1 and false as 0. readEntity turns any non-zero value back into true.
            sQLiteStatement.bindLong(14, bool.booleanValue() ? 1 : 0);
        }
        Long l2 = channelModel.catchupDuration;
        if (l2 != null) {
            sQLiteStatement.bindLong(15, l2.longValue());
        }
        List<String> list3 = channelModel.category;
        if (list3 != null) {
            sQLiteStatement.bindString(16, StringUtils.join(list3));
        }
        Boolean bool2 = channelModel.hasProgramData;
        if (bool2 != null) {
            sQLiteStatement.bindLong(17, bool2.booleanValue() ? 1 : 0);
        }
        Integer num = channelModel.tunerPosition;
        if (num != null) {
            // The Integer is widened to long for binding, and readEntity restores it with getInt.
            sQLiteStatement.bindLong(18, (long) num.intValue());
        }
        String str11 = channelModel.description;
        if (str11 != null) {
            sQLiteStatement.bindString(19, str11);
        }
        String str12 = channelModel.network;
        if (str12 != null) {
            sQLiteStatement.bindString(20, str12);
        }
        // catchupDurationValue fills CATCHUPDURATION at index 21, a different column from
        // catchupDuration at index 15.
        Long l3 = channelModel.catchupDurationValue;
        if (l3 != null) {
            sQLiteStatement.bindLong(21, l3.longValue());
        }
        Boolean bool3 = channelModel.locationCheckRequired;
        if (bool3 != null) {
            sQLiteStatement.bindLong(22, bool3.booleanValue() ? 1 : 0);
        }
        Long l4 = channelModel.channelNumber;
        if (l4 != null) {
            sQLiteStatement.bindLong(23, l4.longValue());
        }
        List<String> list4 = channelModel.drmRights;
        if (list4 != null) {
            sQLiteStatement.bindString(24, StringUtils.join(list4));
        }
        List<ImageData> list5 = channelModel.images;
        if (list5 != null) {
            // A null list leaves IMAGES NULL, which readEntity returns as null rather than an
            // empty list.
            sQLiteStatement.bindString(25, this.imagesConverter.serialize(list5));
        }
        List<MediaData> list6 = channelModel.media;
        if (list6 != null) {
            // Media is serialized with the static JSON adapter, and readEntity parses it back with
            // the same adapter.
            sQLiteStatement.bindString(26, EpgUtils.MediaDataListType.adapter.toJson(list6));
        }
        List<ExtendedMetaData> list7 = channelModel.extendedMetadata;
        if (list7 != null) {
            sQLiteStatement.bindString(27, this.extendedMetadataConverter.serialize(list7));
        }
        List<OfferInfo> list8 = channelModel.offers;
        if (list8 != null) {
            sQLiteStatement.bindString(28, this.offersConverter.serialize(list8));
        }
        Boolean bool4 = channelModel.recordingEnabled;
        if (bool4 != null) {
            sQLiteStatement.bindLong(29, bool4.booleanValue() ? 1 : 0);
        }
        Boolean bool5 = channelModel.timeshiftEnabled;
        if (bool5 != null) {
            sQLiteStatement.bindLong(30, bool5.booleanValue() ? 1 : 0);
        }
        Long l5 = channelModel.timeshiftDuration;
        if (l5 != null) {
            sQLiteStatement.bindLong(31, l5.longValue());
        }
        Boolean bool6 = channelModel.outOfHomePlaybackEnabled;
        if (bool6 != null) {
            // For example, false sets j to 0 and binds 0, while true keeps j at 1 and binds 1.
            // This is the same encoding the ternaries use for the other Booleans.
            if (!bool6.booleanValue()) {
                j = 0;
            }
            sQLiteStatement.bindLong(32, j);
        }
        String str13 = channelModel.audioLang;
        if (str13 != null) {
            sQLiteStatement.bindString(33, str13);
        }
        List<String> list9 = channelModel.playbackRestrictions;
        if (list9 != null) {
            // Last column, ordinal 33, PLAYBACK_RESTRICTIONS.
            sQLiteStatement.bindString(34, StringUtils.join(list9));
        }
    }

    // Reads the primary key column.
    @Override
    public Object readKey(Cursor cursor, int i) {
        // Offset i + 0 is the _id column, and a NULL there yields a null key.
        return cursor.isNull(i + 0) ? null : Long.valueOf(cursor.getLong(i + 0));
    }

    // Binds every non-null column of the entity to the wrapped database statement.
    @Override
    public void bindValues(DatabaseStatement cVar, Object entity) {
        // Same mapping as the SQLiteStatement overload, written against greenDAO's
        // DatabaseStatement wrapper. Any column change has to be made in both.
        ChannelModel channelModel = (ChannelModel) entity;
        // Resets every parameter to NULL so that fields skipped below do not inherit values from a
        // previous entity.
        cVar.clearBindings();
        Long l = channelModel.sortKey;
        if (l != null) {
            cVar.bindLong(1, l.longValue());
        }
        String str = channelModel.cacheKey;
        if (str != null) {
            cVar.bindString(2, str);
        }
        String str2 = channelModel.type;
        if (str2 != null) {
            cVar.bindString(3, str2);
        }
        String str3 = channelModel.id;
        if (str3 != null) {
            cVar.bindString(4, str3);
        }
        String str4 = channelModel.name;
        if (str4 != null) {
            cVar.bindString(5, str4);
        }
        String str5 = channelModel.thumbnailId;
        if (str5 != null) {
            cVar.bindString(6, str5);
        }
        String str6 = channelModel.mediaClass;
        if (str6 != null) {
            cVar.bindString(7, str6);
        }
        String str7 = channelModel.mediaId;
        if (str7 != null) {
            cVar.bindString(8, str7);
        }
        String str8 = channelModel.mediaAspectRatio;
        if (str8 != null) {
            cVar.bindString(9, str8);
        }
        String str9 = channelModel.daiArtifactType;
        if (str9 != null) {
            cVar.bindString(10, str9);
        }
        List<String> list = channelModel.skuIds;
        if (list != null) {
            cVar.bindString(11, StringUtils.join(list));
        }
        List<String> list2 = channelModel.thumbnailFormats;
        if (list2 != null) {
            cVar.bindString(12, StringUtils.join(list2));
        }
        String str10 = channelModel.eventMediaId;
        if (str10 != null) {
            cVar.bindString(13, str10);
        }
        Boolean bool = channelModel.catchupEnabled;
        // j is consulted only at index 32, where it becomes 0 for a false out-of-home flag.
        long j = 1;
        if (bool != null) {
            cVar.bindLong(14, bool.booleanValue() ? 1 : 0);
        }
        Long l2 = channelModel.catchupDuration;
        if (l2 != null) {
            cVar.bindLong(15, l2.longValue());
        }
        List<String> list3 = channelModel.category;
        if (list3 != null) {
            cVar.bindString(16, StringUtils.join(list3));
        }
        Boolean bool2 = channelModel.hasProgramData;
        if (bool2 != null) {
            cVar.bindLong(17, bool2.booleanValue() ? 1 : 0);
        }
        Integer num = channelModel.tunerPosition;
        if (num != null) {
            cVar.bindLong(18, (long) num.intValue());
        }
        String str11 = channelModel.description;
        if (str11 != null) {
            cVar.bindString(19, str11);
        }
        String str12 = channelModel.network;
        if (str12 != null) {
            cVar.bindString(20, str12);
        }
        Long l3 = channelModel.catchupDurationValue;
        if (l3 != null) {
            cVar.bindLong(21, l3.longValue());
        }
        Boolean bool3 = channelModel.locationCheckRequired;
        if (bool3 != null) {
            cVar.bindLong(22, bool3.booleanValue() ? 1 : 0);
        }
        Long l4 = channelModel.channelNumber;
        if (l4 != null) {
            cVar.bindLong(23, l4.longValue());
        }
        List<String> list4 = channelModel.drmRights;
        if (list4 != null) {
            cVar.bindString(24, StringUtils.join(list4));
        }
        List<ImageData> list5 = channelModel.images;
        if (list5 != null) {
            cVar.bindString(25, this.imagesConverter.serialize(list5));
        }
        List<MediaData> list6 = channelModel.media;
        if (list6 != null) {
            // Uses the same adapter that readEntity uses to parse offset i + 25.
            cVar.bindString(26, EpgUtils.MediaDataListType.adapter.toJson(list6));
        }
        List<ExtendedMetaData> list7 = channelModel.extendedMetadata;
        if (list7 != null) {
            cVar.bindString(27, this.extendedMetadataConverter.serialize(list7));
        }
        List<OfferInfo> list8 = channelModel.offers;
        if (list8 != null) {
            cVar.bindString(28, this.offersConverter.serialize(list8));
        }
        Boolean bool4 = channelModel.recordingEnabled;
        if (bool4 != null) {
            cVar.bindLong(29, bool4.booleanValue() ? 1 : 0);
        }
        Boolean bool5 = channelModel.timeshiftEnabled;
        if (bool5 != null) {
            cVar.bindLong(30, bool5.booleanValue() ? 1 : 0);
        }
        Long l5 = channelModel.timeshiftDuration;
        if (l5 != null) {
            cVar.bindLong(31, l5.longValue());
        }
        Boolean bool6 = channelModel.outOfHomePlaybackEnabled;
        if (bool6 != null) {
            if (!bool6.booleanValue()) {
                j = 0;
            }
            // Binds 1 for true and 0 for false, the same encoding as the other Boolean columns.
            cVar.bindLong(32, j);
        }
        String str13 = channelModel.audioLang;
        if (str13 != null) {
            cVar.bindString(33, str13);
        }
        List<String> list9 = channelModel.playbackRestrictions;
        if (list9 != null) {
            cVar.bindString(34, StringUtils.join(list9));
        }
    }

    // Returns the entity's primary key, or null for a null entity.
    @Override
    public Object getKey(Object entity) {
        ChannelModel channelModel = (ChannelModel) entity;
        if (channelModel != null) {
            // sortKey doubles as the primary key, so this returns the _id value, or null until the
            // key has been assigned or an insert has set it.
            return channelModel.sortKey;
        }
        return null;
    }

    /**
     * Returning true lets greenDAO run updates against existing rows of this table.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public boolean hasKey(Object entity) {
        // A null sortKey means the entity reports no key.
        return ((ChannelModel) entity).sortKey != null;
    }

    // Nothing refreshes an entity in place, so this AbstractDao hook is not supported.
    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        // Every call throws before reading any column, so the entity passed in is left unchanged.
        throw new UnsupportedOperationException();
    }

    // Stores the row id assigned on insert as the entity's key.
    @Override
    public Object updateKeyAfterInsert(Object entity, long j) {
        ((ChannelModel) entity).sortKey = Long.valueOf(j);
        // Returns the key it just wrote, so the caller and the entity agree. For example, row id
        // 42 leaves sortKey at 42 and returns 42.
        return Long.valueOf(j);
    }

    // Builds an entity from the cursor row, starting at column offset i.
    @Override
    public Object readEntity(Cursor cursor, int i) {
        // The three JSON-backed lists are decoded before the constructor call so that parse
        // failures can be caught. A NULL column stays null, and an unparsable value becomes an
        // empty list.
        List<MediaData> media;
        if (cursor.isNull(i + 25)) {
            media = null;
        } else {
            String mediaJson = cursor.getString(i + 25);
            // A literal "[]" skips the parser and yields the immutable empty list, so callers
            // cannot add elements to it.
            if (mediaJson.equals("[]")) {
                media = Collections.emptyList();
            } else {
                try {
                    media = EpgUtils.MediaDataListType.adapter.fromJson(mediaJson);
                } catch (IOException ex) {
                    // The IOException is swallowed, and the channel still loads with an empty
                    // media list.
                    media = Collections.emptyList();
                }
            }
        }
        List<ExtendedMetaData> extendedMetadata;
        if (cursor.isNull(i + 26)) {
            extendedMetadata = null;
        } else {
            String extendedMetadataJson = cursor.getString(i + 26);
            try {
                // There is no "[]" shortcut here, so an empty array is also passed through the
                // adapter.
                extendedMetadata = EpgUtils.ExtendedMetaDataListType.adapter.fromJson(extendedMetadataJson);
            } catch (IOException ex) {
                // A parse failure leaves the channel with an empty extended-metadata list instead
                // of failing the whole read.
                extendedMetadata = Collections.emptyList();
            }
        }
        List<OfferInfo> offers;
        // Offset i + 27 is OFFERS and follows the same null-or-parse pattern as the two lists
        // above.
        if (cursor.isNull(i + 27)) {
            offers = null;
        } else {
            String offersJson = cursor.getString(i + 27);
            try {
                offers = EpgUtils.OfferInfoListType.adapter.fromJson(offersJson);
            } catch (IOException ex) {
                offers = Collections.emptyList();
            }
        }
        // Arguments follow Properties ordinal order from 0 to 33, with offsets 25 to 27 taken from
        // the lists decoded above. Booleans are read as getShort != 0, string-list columns are
        // split back with StringUtils.split, and images go through imagesConverter.deserialize.
        return new ChannelModel(cursor.isNull(i + 0) ? null : Long.valueOf(cursor.getLong(i + 0)), cursor.isNull(i + 1) ? null : cursor.getString(i + 1), cursor.isNull(i + 2) ? null : cursor.getString(i + 2), cursor.isNull(i + 3) ? null : cursor.getString(i + 3), cursor.isNull(i + 4) ? null : cursor.getString(i + 4), cursor.isNull(i + 5) ? null : cursor.getString(i + 5), cursor.isNull(i + 6) ? null : cursor.getString(i + 6), cursor.isNull(i + 7) ? null : cursor.getString(i + 7), cursor.isNull(i + 8) ? null : cursor.getString(i + 8), cursor.isNull(i + 9) ? null : cursor.getString(i + 9), cursor.isNull(i + 10) ? null : StringUtils.split(cursor.getString(i + 10)), cursor.isNull(i + 11) ? null : StringUtils.split(cursor.getString(i + 11)), cursor.isNull(i + 12) ? null : cursor.getString(i + 12), cursor.isNull(i + 13) ? null : Boolean.valueOf(cursor.getShort(i + 13) != 0), cursor.isNull(i + 14) ? null : Long.valueOf(cursor.getLong(i + 14)), cursor.isNull(i + 15) ? null : StringUtils.split(cursor.getString(i + 15)), cursor.isNull(i + 16) ? null : Boolean.valueOf(cursor.getShort(i + 16) != 0), cursor.isNull(i + 17) ? null : Integer.valueOf(cursor.getInt(i + 17)), cursor.isNull(i + 18) ? null : cursor.getString(i + 18), cursor.isNull(i + 19) ? null : cursor.getString(i + 19), cursor.isNull(i + 20) ? null : Long.valueOf(cursor.getLong(i + 20)), cursor.isNull(i + 21) ? null : Boolean.valueOf(cursor.getShort(i + 21) != 0), cursor.isNull(i + 22) ? null : Long.valueOf(cursor.getLong(i + 22)), cursor.isNull(i + 23) ? null : StringUtils.split(cursor.getString(i + 23)), cursor.isNull(i + 24) ? null : this.imagesConverter.deserialize(cursor.getString(i + 24)), media, extendedMetadata, offers, cursor.isNull(i + 28) ? null : Boolean.valueOf(cursor.getShort(i + 28) != 0), cursor.isNull(i + 29) ? null : Boolean.valueOf(cursor.getShort(i + 29) != 0), cursor.isNull(i + 30) ? null : Long.valueOf(cursor.getLong(i + 30)), cursor.isNull(i + 31) ? null : Boolean.valueOf(cursor.getShort(i + 31) != 0), cursor.isNull(i + 32) ? null : cursor.getString(i + 32), cursor.isNull(i + 33) ? null : StringUtils.split(cursor.getString(i + 33)));
    }
}
