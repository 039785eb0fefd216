/*
 * Turns a Recording into one ObjectBox put. put reads the entity's fields, converts the four list
 * columns to strings, and passes the values to the native cursor in a fixed series of collect
 * calls: six for strings, two for longs, and a final mixed call that carries the key and returns
 * the assigned id. Property ids come from Recording_. Recording_ exposes Factory so the store can
 * create this cursor for a given transaction.
 */
package com.symerex.client.rest.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor that writes Recording rows with the property ids of Recording_. Lists are stored as the
 * strings StringListConverter makes; null strings and lists are left out of the put.
 */
public final class RecordingCursor extends Cursor<Recording> {

  /**
   * One converter is shared by the four list columns of every put on this cursor, and its result
   * is checked for null like the plain strings.
   */
  private final StringListConverter listConverter = new StringListConverter();

  /**
   * Property ids are resolved once from Recording_ when the class loads. In a collect call, a 0 in
   * place of one of these ids marks an empty slot.
   */
  private static final int __ID__category = Recording_._category.id;
  private static final int __ID__last_update_time = Recording_._last_update_time.id;
  private static final int __ID_id = Recording_.id.id;
  private static final int __ID_name = Recording_.name.id;
  private static final int __ID_program_id = Recording_.program_id.id;
  private static final int __ID_channel_id = Recording_.channel_id.id;
  private static final int __ID_backend_channel_id = Recording_.backend_channel_id.id;
  private static final int __ID_series_id = Recording_.series_id.id;
  private static final int __ID_series_name = Recording_.series_name.id;
  private static final int __ID_shared_ref_id = Recording_.shared_ref_id.id;
  private static final int __ID_episode_id = Recording_.episode_id.id;
  private static final int __ID_episode_number = Recording_.episode_number.id;
  private static final int __ID_season_number = Recording_.season_number.id;
  private static final int __ID_category = Recording_.category.id;
  private static final int __ID_sku_id = Recording_.sku_id.id;
  private static final int __ID_thumbnail_id = Recording_.thumbnail_id.id;
  private static final int __ID_thumbnail_formats = Recording_.thumbnail_formats.id;
  private static final int __ID_genre_list = Recording_.genre_list.id;
  private static final int __ID_child_protection_rating = Recording_.child_protection_rating.id;
  private static final int __ID_media_aspect_ratio = Recording_.media_aspect_ratio.id;
  private static final int __ID_media_id = Recording_.media_id.id;
  private static final int __ID_rec_uid = Recording_.rec_uid.id;
  private static final int __ID_netpvr_shard_id = Recording_.netpvr_shard_id.id;
  private static final int __ID_recording_status = Recording_.recording_status.id;
  private static final int __ID_post_roll_duration = Recording_.post_roll_duration.id;
  private static final int __ID_profile_id = Recording_.profile_id.id;
  private static final int __ID_series_recording_id = Recording_.series_recording_id.id;
  private static final int __ID_start_time = Recording_.start_time.id;
  private static final int __ID_end_time = Recording_.end_time.id;
  private static final int __ID_recording_start_time = Recording_.recording_start_time.id;
  private static final int __ID_recording_end_time = Recording_.recording_end_time.id;
  private static final int __ID_expiry_time = Recording_.expiry_time.id;
  private static final int __ID_creation_time = Recording_.creation_time.id;
  private static final int __ID_duration = Recording_.duration.id;
  private static final int __ID_is_series = Recording_.is_series.id;

  /**
   * Called through Factory with the native cursor handle of an open transaction.
   * Recording_.__INSTANCE supplies the entity's property layout.
   */
  public RecordingCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, Recording_.__INSTANCE, boxStore);
  }

  /**
   * ObjectBox uses this key to tell an insert from an update; it is 0 for a Recording that was
   * never put.
   */
  @Override
  protected long getId(Recording entity) {
    return entity._objectId;
  }

  /**
   * One put is spread over several collect calls. The first call carries PUT_FLAG_FIRST, and the
   * last carries PUT_FLAG_COMPLETE with the entity's key and alone returns the id. collect400000
   * takes up to four strings and collect004000 up to four longs. collect313311 takes three
   * strings, one byte array, three longs, three ints, a float and a double.
   */
  @Override
  public long put(Recording entity) {
    // Each string is read into a local once, so the null check and the value passed come from the
    // same read.
    String v__category = entity._category;
    String v_id = entity.id;
    String v_name = entity.name;
    String v_program_id = entity.program_id;
    String v_channel_id = entity.channel_id;
    String v_backend_channel_id = entity.backend_channel_id;
    String v_series_id = entity.series_id;
    String v_series_name = entity.series_name;
    String v_shared_ref_id = entity.shared_ref_id;
    String v_episode_id = entity.episode_id;
    String v_episode_number = entity.episode_number;
    String v_season_number = entity.season_number;
    String v_category = listConverter.convertToDatabaseValue(entity.category);
    String v_sku_id = listConverter.convertToDatabaseValue(entity.sku_id);
    String v_thumbnail_id = entity.thumbnail_id;
    String v_thumbnail_formats = listConverter.convertToDatabaseValue(entity.thumbnail_formats);
    String v_genre_list = listConverter.convertToDatabaseValue(entity.genre_list);
    String v_child_protection_rating = entity.child_protection_rating;
    String v_media_aspect_ratio = entity.media_aspect_ratio;
    String v_media_id = entity.media_id;
    String v_rec_uid = entity.rec_uid;
    String v_netpvr_shard_id = entity.netpvr_shard_id;
    String v_recording_status = entity.recording_status;
    String v_post_roll_duration = entity.post_roll_duration;
    String v_profile_id = entity.profile_id;
    String v_series_recording_id = entity.series_recording_id;
    // The key is still 0 here because only the completing call gives it. Strings go four per call
    // in field order, skipping the three kept for the final call.
    collect400000(cursor, 0, PUT_FLAG_FIRST,
        v_program_id != null ? __ID_program_id : 0, v_program_id, v_channel_id != null ? __ID_channel_id : 0, v_channel_id, v_backend_channel_id != null ? __ID_backend_channel_id : 0, v_backend_channel_id, v_series_id != null ? __ID_series_id : 0, v_series_id);
    collect400000(cursor, 0, 0,
        v_series_name != null ? __ID_series_name : 0, v_series_name, v_shared_ref_id != null ? __ID_shared_ref_id : 0, v_shared_ref_id, v_episode_id != null ? __ID_episode_id : 0, v_episode_id, v_episode_number != null ? __ID_episode_number : 0, v_episode_number);
    collect400000(cursor, 0, 0,
        v_season_number != null ? __ID_season_number : 0, v_season_number, v_category != null ? __ID_category : 0, v_category, v_sku_id != null ? __ID_sku_id : 0, v_sku_id, v_thumbnail_id != null ? __ID_thumbnail_id : 0, v_thumbnail_id);
    collect400000(cursor, 0, 0,
        v_thumbnail_formats != null ? __ID_thumbnail_formats : 0, v_thumbnail_formats, v_genre_list != null ? __ID_genre_list : 0, v_genre_list, v_child_protection_rating != null ? __ID_child_protection_rating : 0, v_child_protection_rating, v_media_aspect_ratio != null ? __ID_media_aspect_ratio : 0, v_media_aspect_ratio);
    collect400000(cursor, 0, 0,
        v_media_id != null ? __ID_media_id : 0, v_media_id, v_rec_uid != null ? __ID_rec_uid : 0, v_rec_uid, v_netpvr_shard_id != null ? __ID_netpvr_shard_id : 0, v_netpvr_shard_id, v_recording_status != null ? __ID_recording_status : 0, v_recording_status);
    // The 23 strings leave one slot of the sixth call unused, so it is padded with 0, null.
    collect400000(cursor, 0, 0,
        v_post_roll_duration != null ? __ID_post_roll_duration : 0, v_post_roll_duration, v_profile_id != null ? __ID_profile_id : 0, v_profile_id, v_series_recording_id != null ? __ID_series_recording_id : 0, v_series_recording_id, 0, null);
    // There are eight longs in all: four here, duration in the next call, and _last_update_time,
    // start_time and end_time in the final call.
    collect004000(cursor, 0, 0,
        __ID_recording_start_time, entity.recording_start_time, __ID_recording_end_time, entity.recording_end_time, __ID_expiry_time, entity.expiry_time, __ID_creation_time, entity.creation_time);
    // Only the first of the four long slots is used here; the other three are padded with 0.
    collect004000(cursor, 0, 0,
        __ID_duration, entity.duration, 0, 0, 0, 0, 0, 0);
    // entity._objectId is the key, and 0 asks the store for a new id. This call carries _category,
    // id and name, an empty byte array slot, three longs, and is_series as an int of 1 or 0; the
    // float and double slots stay empty.
    long __assignedId = collect313311(cursor, entity._objectId, PUT_FLAG_COMPLETE,
        v__category != null ? __ID__category : 0, v__category, v_id != null ? __ID_id : 0, v_id, v_name != null ? __ID_name : 0, v_name, 0, null, __ID__last_update_time, entity._last_update_time, __ID_start_time, entity.start_time, __ID_end_time, entity.end_time, __ID_is_series, entity.is_series ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0);
    // Written back so that the next put updates this row.
    entity._objectId = __assignedId;
    return __assignedId;
  }

  /**
   * Recording_.__CURSOR_FACTORY refers to this factory, and ObjectBox calls createCursor when it
   * needs a Recording cursor inside a transaction.
   */
  static final class Factory implements CursorFactory<Recording> {
    @Override
    public Cursor<Recording> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
      return new RecordingCursor(tx, cursorHandle, boxStore);
    }
  }
}
