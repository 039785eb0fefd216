/*
 * Writes SearchRecentsData entities into ObjectBox in one native collect call that both opens and
 * completes the put, then stores the returned id on the entity. Its constants cache the property
 * ids from SearchRecentsData_, and the nested factory builds a cursor for each transaction.
 */
package com.symerex.client.personalization.objectbox;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class SearchRecentsDataCursor extends Cursor<SearchRecentsData> {

  public final static SearchRecentsData_.SearchRecentsDataIdGetter ID_GETTER = SearchRecentsData_.idGetter;

  public final static int __ID_keyword = SearchRecentsData_.keyword.id;
  public final static int __ID_modified_time = SearchRecentsData_.modified_time.id;
  public final static int __ID_profile_id = SearchRecentsData_.profile_id.id;

  public SearchRecentsDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, SearchRecentsData_.__INSTANCE, boxStore);
  }

  @Override
  public long getId(SearchRecentsData entity) {
    return ID_GETTER.getId(entity);
  }

  /**
   * @see SearchRecentsData#id
   */
  @Override
  public long put(SearchRecentsData entity) {
    String keyword = entity.keyword;
    // Slot id 0 makes a null keyword or profile_id skip its pair instead of being stored.
    int __id = keyword != null ? __ID_keyword : 0;
    String profile_id = entity.profile_id;
    int __id2 = profile_id != null ? __ID_profile_id : 0;

    long __id9 = entity.id;
    // Only keyword, profile_id and modified_time are written; every other slot is padded with id 0
    // and a null or 0 value so it is skipped. An entity id of 0 gets a new id.
    long id = collect313311(cursor, __id9, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
        __id, keyword, __id2, profile_id, 0, null, 0, null,
        __ID_modified_time, entity.modified_time, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0,
        0, 0,
        0, 0);
    entity.id = id;
    return id;
  }

  public static final class SearchRecentsDataCursorFactory implements CursorFactory<SearchRecentsData> {
    @Override
    public Cursor<SearchRecentsData> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new SearchRecentsDataCursor(tx, cursor, boxStore);
    }
  }
}
