/*
 * Writes ScheduledEpisode objects into the ObjectBox store row by row. ScheduledEpisode_ supplies
 * the property ids cached here and creates cursors through Factory. put spreads the fields over
 * two native collect calls and writes the key the store assigns back into the entity.
 */
package com.symerex.client.rest.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor that writes ScheduledEpisode rows with the property ids of ScheduledEpisode_. Lists are stored as the
 * strings StringListConverter makes; null strings and lists are left out of the put.
 */
public final class ScheduledEpisodeCursor extends Cursor<ScheduledEpisode> {

  private final StringListConverter listConverter = new StringListConverter();

  /**
   * Property ids are copied once from ScheduledEpisode_, so each put passes plain ints to the
   * native calls.
   */
  private static final int __ID__last_update_time = ScheduledEpisode_._last_update_time.id;
  private static final int __ID_program_id = ScheduledEpisode_.program_id.id;
  private static final int __ID_series_id = ScheduledEpisode_.series_id.id;
  private static final int __ID_shared_ref_id = ScheduledEpisode_.shared_ref_id.id;
  private static final int __ID_channel_id = ScheduledEpisode_.channel_id.id;
  private static final int __ID_series_recording_id = ScheduledEpisode_.series_recording_id.id;
  private static final int __ID_program_start_time = ScheduledEpisode_.program_start_time.id;
  private static final int __ID_program_end_time = ScheduledEpisode_.program_end_time.id;

  public ScheduledEpisodeCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, ScheduledEpisode_.__INSTANCE, boxStore);
  }

  /**
   * Returns the ObjectBox key; 0 marks an entity that has not been stored yet.
   */
  @Override
  protected long getId(ScheduledEpisode entity) {
    return entity._objectId;
  }

  @Override
  public long put(ScheduledEpisode entity) {
    String v_program_id = entity.program_id;
    String v_series_id = entity.series_id;
    String v_shared_ref_id = entity.shared_ref_id;
    String v_channel_id = entity.channel_id;
    String v_series_recording_id = entity.series_recording_id;
    // This is the first of two calls for the same row. PUT_FLAG_FIRST opens the row with
    // channel_id and series_recording_id, and a slot passed as id 0 with null carries no value.
    collect400000(cursor, 0, PUT_FLAG_FIRST,
        v_channel_id != null ? __ID_channel_id : 0, v_channel_id, v_series_recording_id != null ? __ID_series_recording_id : 0, v_series_recording_id, 0, null, 0, null);
    // Completes the row with the other three strings and the three long times. When _objectId is 0
    // the store picks a new key; otherwise the row with that key is replaced.
    long __assignedId = collect313311(cursor, entity._objectId, PUT_FLAG_COMPLETE,
        v_program_id != null ? __ID_program_id : 0, v_program_id, v_series_id != null ? __ID_series_id : 0, v_series_id, v_shared_ref_id != null ? __ID_shared_ref_id : 0, v_shared_ref_id, 0, null, __ID__last_update_time, entity._last_update_time, __ID_program_start_time, entity.program_start_time, __ID_program_end_time, entity.program_end_time, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    // Written back so that the next put updates this row.
    entity._objectId = __assignedId;
    return __assignedId;
  }

  /**
   * ObjectBox gets this factory through ScheduledEpisode_.__CURSOR_FACTORY whenever a transaction
   * needs a cursor for this entity.
   */
  static final class Factory implements CursorFactory<ScheduledEpisode> {
    @Override
    public Cursor<ScheduledEpisode> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
      return new ScheduledEpisodeCursor(tx, cursorHandle, boxStore);
    }
  }
}
