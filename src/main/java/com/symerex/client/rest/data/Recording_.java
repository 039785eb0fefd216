/*
 * Describes the Recording entity to ObjectBox with 36 properties: the key _objectId first, then
 * the two local columns, then the server fields. Four list fields are declared with
 * StringListConverter, so the store keeps them as strings while Recording holds List<String>.
 * RecordingCursor reads each property's id from here, and the EntityInfo methods return the static
 * objects built at class load, including the cursor factory and id getter.
 */
package com.symerex.client.rest.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

/**
 * Properties for entity "Recording", written by hand in place of the ObjectBox generator. Property
 * ids (second argument) match the model in MyObjectBox.
 */
public final class Recording_ implements EntityInfo<Recording> {

  // Declared before the properties, which receive it during static initialisation in textual order.
  public static final Recording_ __INSTANCE = new Recording_();
  /**
   * These are created once and returned unchanged by getEntityClass, getCursorFactory and
   * getIdGetter.
   */
  public static final Class<Recording> __ENTITY_CLASS = Recording.class;
  public static final CursorFactory<Recording> __CURSOR_FACTORY = new RecordingCursor.Factory();
  public static final RecordingIdGetter idGetter = new RecordingIdGetter();

  /**
   * true marks _objectId as the key property. The first number is the property's index in
   * __ALL_PROPERTIES and the second is always one higher; for example, is_series has 35 and 36.
   */
  public static final Property<Recording> _objectId = new Property<>(__INSTANCE, 0, 1, long.class, "_objectId", true, "_objectId");
  public static final Property<Recording> _category = new Property<>(__INSTANCE, 1, 2, String.class, "_category");
  public static final Property<Recording> _last_update_time = new Property<>(__INSTANCE, 2, 3, long.class, "_last_update_time");
  public static final Property<Recording> id = new Property<>(__INSTANCE, 3, 4, String.class, "id");
  public static final Property<Recording> name = new Property<>(__INSTANCE, 4, 5, String.class, "name");
  public static final Property<Recording> program_id = new Property<>(__INSTANCE, 5, 6, String.class, "program_id");
  public static final Property<Recording> channel_id = new Property<>(__INSTANCE, 6, 7, String.class, "channel_id");
  public static final Property<Recording> backend_channel_id = new Property<>(__INSTANCE, 7, 8, String.class, "backend_channel_id");
  public static final Property<Recording> series_id = new Property<>(__INSTANCE, 8, 9, String.class, "series_id");
  public static final Property<Recording> series_name = new Property<>(__INSTANCE, 9, 10, String.class, "series_name");
  public static final Property<Recording> shared_ref_id = new Property<>(__INSTANCE, 10, 11, String.class, "shared_ref_id");
  public static final Property<Recording> episode_id = new Property<>(__INSTANCE, 11, 12, String.class, "episode_id");
  public static final Property<Recording> episode_number = new Property<>(__INSTANCE, 12, 13, String.class, "episode_number");
  public static final Property<Recording> season_number = new Property<>(__INSTANCE, 13, 14, String.class, "season_number");
  /**
   * The stored type is String, and StringListConverter maps it to and from the List field. That is
   * why RecordingCursor converts category, sku_id, thumbnail_formats and genre_list before writing
   * them.
   */
  public static final Property<Recording> category = new Property<>(__INSTANCE, 14, 15, String.class, "category", false, "category", StringListConverter.class, List.class);
  public static final Property<Recording> sku_id = new Property<>(__INSTANCE, 15, 16, String.class, "sku_id", false, "sku_id", StringListConverter.class, List.class);
  public static final Property<Recording> thumbnail_id = new Property<>(__INSTANCE, 16, 17, String.class, "thumbnail_id");
  public static final Property<Recording> thumbnail_formats = new Property<>(__INSTANCE, 17, 18, String.class, "thumbnail_formats", false, "thumbnail_formats", StringListConverter.class, List.class);
  public static final Property<Recording> genre_list = new Property<>(__INSTANCE, 18, 19, String.class, "genre_list", false, "genre_list", StringListConverter.class, List.class);
  public static final Property<Recording> child_protection_rating = new Property<>(__INSTANCE, 19, 20, String.class, "child_protection_rating");
  public static final Property<Recording> media_aspect_ratio = new Property<>(__INSTANCE, 20, 21, String.class, "media_aspect_ratio");
  public static final Property<Recording> media_id = new Property<>(__INSTANCE, 21, 22, String.class, "media_id");
  public static final Property<Recording> rec_uid = new Property<>(__INSTANCE, 22, 23, String.class, "rec_uid");
  public static final Property<Recording> netpvr_shard_id = new Property<>(__INSTANCE, 23, 24, String.class, "netpvr_shard_id");
  public static final Property<Recording> recording_status = new Property<>(__INSTANCE, 24, 25, String.class, "recording_status");
  public static final Property<Recording> post_roll_duration = new Property<>(__INSTANCE, 25, 26, String.class, "post_roll_duration");
  public static final Property<Recording> profile_id = new Property<>(__INSTANCE, 26, 27, String.class, "profile_id");
  public static final Property<Recording> series_recording_id = new Property<>(__INSTANCE, 27, 28, String.class, "series_recording_id");
  /**
   * Times and durations are long columns and is_series is a boolean column, which RecordingCursor
   * writes as 1 or 0.
   */
  public static final Property<Recording> start_time = new Property<>(__INSTANCE, 28, 29, long.class, "start_time");
  public static final Property<Recording> end_time = new Property<>(__INSTANCE, 29, 30, long.class, "end_time");
  public static final Property<Recording> recording_start_time = new Property<>(__INSTANCE, 30, 31, long.class, "recording_start_time");
  public static final Property<Recording> recording_end_time = new Property<>(__INSTANCE, 31, 32, long.class, "recording_end_time");
  public static final Property<Recording> expiry_time = new Property<>(__INSTANCE, 32, 33, long.class, "expiry_time");
  public static final Property<Recording> creation_time = new Property<>(__INSTANCE, 33, 34, long.class, "creation_time");
  public static final Property<Recording> duration = new Property<>(__INSTANCE, 34, 35, long.class, "duration");
  public static final Property<Recording> is_series = new Property<>(__INSTANCE, 35, 36, boolean.class, "is_series");

  /**
   * Holds all 36 properties in the order of their first number, 0 to 35. Recording's transient
   * media_class has no entry here.
   */
  @SuppressWarnings("unchecked")
  public static final Property<Recording>[] __ALL_PROPERTIES = new Property[]{
          _objectId,
          _category,
          _last_update_time,
          id,
          name,
          program_id,
          channel_id,
          backend_channel_id,
          series_id,
          series_name,
          shared_ref_id,
          episode_id,
          episode_number,
          season_number,
          category,
          sku_id,
          thumbnail_id,
          thumbnail_formats,
          genre_list,
          child_protection_rating,
          media_aspect_ratio,
          media_id,
          rec_uid,
          netpvr_shard_id,
          recording_status,
          post_roll_duration,
          profile_id,
          series_recording_id,
          start_time,
          end_time,
          recording_start_time,
          recording_end_time,
          expiry_time,
          creation_time,
          duration,
          is_series
  };

  /**
   * The key property, which is also the first entry of __ALL_PROPERTIES.
   */
  public static final Property<Recording> __ID_PROPERTY = _objectId;

  @Override
  public String getEntityName() {
    return "Recording";
  }

  @Override
  public String getDbName() {
    return "Recording";
  }

  @Override
  public Class<Recording> getEntityClass() {
    return __ENTITY_CLASS;
  }

  /**
   * RecordingUsageSummary_ reports 4, so each entity of the model has its own number.
   */
  @Override
  public int getEntityId() {
    return 1;
  }

  @Override
  public Property<Recording>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<Recording> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<Recording> getIdGetter() {
    return idGetter;
  }

  @Override
  public CursorFactory<Recording> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  /**
   * Reads _objectId directly. RecordingCursor writes the assigned key back to that field after
   * each put, so this returns 0 only before the first put.
   */
  public static final class RecordingIdGetter implements IdGetter<Recording> {
    @Override
    public long getId(Recording object) {
      return object._objectId;
    }
  }
}
