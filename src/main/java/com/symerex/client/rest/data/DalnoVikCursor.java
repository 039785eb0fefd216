/*
 * Writes DalnoVik objects into the ObjectBox store. put copies the fields into two native collect
 * calls keyed by the property ids of DalnoVik_ and gets back the row key. ObjectBox makes a cursor
 * for each transaction handle through the nested Factory, which DalnoVik_ hands out as its cursor
 * factory.
 */
package com.symerex.client.rest.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor that writes DalnoVik rows with the property ids of DalnoVik_. Lists are stored as the
 * strings StringListConverter makes; null strings and lists are left out of the put.
 */
public final class DalnoVikCursor extends Cursor<DalnoVik> {

  private final StringListConverter listConverter = new StringListConverter();

  /**
   * Property ids are read once from DalnoVik_ when this class loads: 2 to 11 for the ten value
   * fields.
   */
  private static final int __ID_id = DalnoVik_.id.id;
  private static final int __ID_name = DalnoVik_.name.id;
  private static final int __ID_series_id = DalnoVik_.series_id.id;
  private static final int __ID_channel_id = DalnoVik_.channel_id.id;
  private static final int __ID_profile_id = DalnoVik_.profile_id.id;
  private static final int __ID_post_roll_duration = DalnoVik_.post_roll_duration.id;
  private static final int __ID_status = DalnoVik_.status.id;
  private static final int __ID_allow_repeat_recording = DalnoVik_.allow_repeat_recording.id;
  private static final int __ID_is_series_across_all_channels = DalnoVik_.is_series_across_all_channels.id;
  private static final int __ID_creation_time = DalnoVik_.creation_time.id;

  public DalnoVikCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, DalnoVik_.__INSTANCE, boxStore);
  }

  /**
   * A key of 0 makes put insert a new row, and any other value updates the row with that key.
   */
  @Override
  protected long getId(DalnoVik entity) {
    return entity._objectId;
  }

  @Override
  public long put(DalnoVik entity) {
    String v_id = entity.id;
    String v_name = entity.name;
    String v_series_id = entity.series_id;
    String v_channel_id = entity.channel_id;
    String v_profile_id = entity.profile_id;
    String v_post_roll_duration = entity.post_roll_duration;
    String v_status = entity.status;
    // Seven strings are more than one call takes. The first call, flagged PUT_FLAG_FIRST with key
    // 0, carries four of them; the second, flagged PUT_FLAG_COMPLETE, carries the other three with
    // the key. A property id of 0 marks a slot as unused.
    collect400000(cursor, 0, PUT_FLAG_FIRST,
        v_channel_id != null ? __ID_channel_id : 0, v_channel_id, v_profile_id != null ? __ID_profile_id : 0, v_profile_id, v_post_roll_duration != null ? __ID_post_roll_duration : 0, v_post_roll_duration, v_status != null ? __ID_status : 0, v_status);
    // After the three strings come an unused byte-array slot, creation_time in the first long
    // slot, two empty long slots, the booleans as ints, one empty int slot and empty float and
    // double slots. For example, allow_repeat_recording true is sent as 1.
    long __assignedId = collect313311(cursor, entity._objectId, PUT_FLAG_COMPLETE,
        v_id != null ? __ID_id : 0, v_id, v_name != null ? __ID_name : 0, v_name, v_series_id != null ? __ID_series_id : 0, v_series_id, 0, null, __ID_creation_time, entity.creation_time, 0, 0, 0, 0, __ID_allow_repeat_recording, entity.allow_repeat_recording ? 1 : 0, __ID_is_series_across_all_channels, entity.is_series_across_all_channels ? 1 : 0, 0, 0, 0, 0, 0, 0);
    // Written back so that the next put updates this row.
    entity._objectId = __assignedId;
    return __assignedId;
  }

  static final class Factory implements CursorFactory<DalnoVik> {
    @Override
    public Cursor<DalnoVik> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
      return new DalnoVikCursor(tx, cursorHandle, boxStore);
    }
  }
}
