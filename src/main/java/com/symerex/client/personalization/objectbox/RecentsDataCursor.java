/*
 * Writes RecentsData entities into ObjectBox: put copies the entity's fields into native property
 * slots in three batched collect calls, and writes the id the store returns back onto the entity.
 * The first batch is flagged PUT_FLAG_FIRST and the last PUT_FLAG_COMPLETE, so the three calls
 * must run in that order within one put. Property ids are read once from RecentsData_ into static
 * ints, and the nested factory builds a cursor for each transaction.
 */
package com.symerex.client.personalization.objectbox;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class RecentsDataCursor extends Cursor<RecentsData> {

  public final static RecentsData_.RecentsDataIdGetter ID_GETTER = RecentsData_.idGetter;

  /**
   * Each constant holds the property id declared in RecentsData_, e.g. ref_id is 2 and profile_id
   * is 12, so that class decides which slot put fills.
   */
  public final static int __ID_ref_id = RecentsData_.ref_id.id;
  public final static int __ID_ref_type = RecentsData_.ref_type.id;
  public final static int __ID_duration = RecentsData_.duration.id;
  public final static int __ID_current_stream_position = RecentsData_.current_stream_position.id;
  public final static int __ID_created_time = RecentsData_.created_time.id;
  public final static int __ID_server_confirmed = RecentsData_.server_confirmed.id;
  public final static int __ID_completed = RecentsData_.completed.id;
  public final static int __ID_category = RecentsData_.category.id;
  public final static int __ID_em_format = RecentsData_.em_format.id;
  public final static int __ID_percent_completed = RecentsData_.percent_completed.id;
  public final static int __ID_profile_id = RecentsData_.profile_id.id;

  public RecentsDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, RecentsData_.__INSTANCE, boxStore);
  }

  @Override
  public long getId(RecentsData entity) {
    return ID_GETTER.getId(entity);
  }

  /**
   * @see RecentsData#id
   */
  @Override
  public long put(RecentsData entity) {
    String ref_id = entity.ref_id;
    // A slot id of 0 makes ObjectBox skip that pair, so a null string is left out of the record
    // rather than stored.
    int __id = ref_id != null ? __ID_ref_id : 0;
    String ref_type = entity.ref_type;
    int __id2 = ref_type != null ? __ID_ref_type : 0;
    String duration = entity.duration;
    int __id3 = duration != null ? __ID_duration : 0;
    String current_stream_position = entity.current_stream_position;
    int __id4 = current_stream_position != null ? __ID_current_stream_position : 0;

    // PUT_FLAG_FIRST opens the native put; this batch carries the first four string fields.
    collect400000(cursor, 0, PUT_FLAG_FIRST,
        __id, ref_id, __id2, ref_type, __id3, duration, __id4, current_stream_position);

    String category = entity.category;
    int __id5 = category != null ? __ID_category : 0;
    String em_format = entity.em_format;
    int __id6 = em_format != null ? __ID_em_format : 0;
    String percent_completed = entity.percent_completed;
    int __id7 = percent_completed != null ? __ID_percent_completed : 0;
    String profile_id = entity.profile_id;
    int __id8 = profile_id != null ? __ID_profile_id : 0;

    // Flags of 0 mark a middle batch that neither opens nor finishes the put.
    collect400000(cursor, 0, 0,
        __id5, category, __id6, em_format, __id7, percent_completed, __id8, profile_id);

    // An id of 0 asks ObjectBox for a new id, while a non-zero id overwrites that record. This
    // closing call carries the three non-string fields, with booleans as 1 or 0, pads its fourth
    // slot with 0, 0 and returns the stored id.
    long __id9 = entity.id;
    long id = collect004000(cursor, __id9, PUT_FLAG_COMPLETE,
        __ID_created_time, entity.created_time,
        __ID_server_confirmed, entity.server_confirmed ? 1 : 0,
        __ID_completed, entity.completed ? 1 : 0,
        0, 0);
    // Writing the id back makes a later put of the same object update its record instead of
    // inserting a new one.
    entity.id = id;
    return id;
  }

  public static final class RecentsDataCursorFactory implements CursorFactory<RecentsData> {
    @Override
    public Cursor<RecentsData> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new RecentsDataCursor(tx, cursor, boxStore);
    }
  }
}
