package com.symerex.client.rest.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor that writes RecordingUsageSummary rows with the property ids of RecordingUsageSummary_. Lists are stored as the
 * strings StringListConverter makes; null strings and lists are left out of the put.
 */
public final class RecordingUsageSummaryCursor extends Cursor<RecordingUsageSummary> {

  private final StringListConverter listConverter = new StringListConverter();

  private static final int __ID_time_alloted = RecordingUsageSummary_.time_alloted.id;
  private static final int __ID_time_used = RecordingUsageSummary_.time_used.id;
  private static final int __ID_time_available = RecordingUsageSummary_.time_available.id;

  public RecordingUsageSummaryCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, RecordingUsageSummary_.__INSTANCE, boxStore);
  }

  @Override
  protected long getId(RecordingUsageSummary entity) {
    return entity._objectId;
  }

  @Override
  public long put(RecordingUsageSummary entity) {
    long __assignedId = collect313311(cursor, entity._objectId, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
        0, null, 0, null, 0, null, 0, null, __ID_time_alloted, entity.time_alloted, __ID_time_used, entity.time_used, __ID_time_available, entity.time_available, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    // Written back so that the next put updates this row.
    entity._objectId = __assignedId;
    return __assignedId;
  }

  static final class Factory implements CursorFactory<RecordingUsageSummary> {
    @Override
    public Cursor<RecordingUsageSummary> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
      return new RecordingUsageSummaryCursor(tx, cursorHandle, boxStore);
    }
  }
}
