/*
 * Describes the SearchRecentsData entity to ObjectBox: static Property fields for id, keyword,
 * modified_time and profile_id, the entity id and names, and the cursor factory and id getter
 * returned through EntityInfo. Queries use the Property fields, and SearchRecentsDataCursor reads
 * their ids to pick its write slots. Everything is created once in static initializers.
 */
package com.symerex.client.personalization.objectbox;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "SearchRecentsData".
 *
 * Can be used for QueryBuilder and for referencing DB names.
 */
public final class SearchRecentsData_ implements EntityInfo<SearchRecentsData> {

  /**
   * Must stay above the Property fields, which receive it as their owner during static
   * initialization; moved below them, they would get null.
   */
  public static final SearchRecentsData_ __INSTANCE = new SearchRecentsData_();
  public static final Class<SearchRecentsData> __ENTITY_CLASS = SearchRecentsData.class;
  public static final CursorFactory<SearchRecentsData> __CURSOR_FACTORY = new SearchRecentsDataCursor.SearchRecentsDataCursorFactory();
  public static final SearchRecentsDataIdGetter idGetter = new SearchRecentsDataIdGetter();

  /**
   * Ordinals 0 to 3 pair with property ids 1 to 4; only id passes the id flag and db name.
   */
  public static final Property<SearchRecentsData> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
  public static final Property<SearchRecentsData> keyword = new Property<>(__INSTANCE, 1, 2, String.class, "keyword");
  public static final Property<SearchRecentsData> modified_time = new Property<>(__INSTANCE, 2, 3, long.class, "modified_time");
  public static final Property<SearchRecentsData> profile_id = new Property<>(__INSTANCE, 3, 4, String.class, "profile_id");

  /**
   * Kept in ordinal order, so index i holds the property whose ordinal is i.
   */
  @SuppressWarnings("unchecked")
  public static final Property<SearchRecentsData>[] __ALL_PROPERTIES = new Property[]{
          id,
          keyword,
          modified_time,
          profile_id
  };

  @Override
  public String getDbName() {
    return "SearchRecentsData";
  }

  @Override
  public Property<SearchRecentsData>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public int getEntityId() {
    // Entity id 3, distinct from the 2 returned by RecentsData_.
    return 3;
  }

  @Override
  public String getEntityName() {
    return "SearchRecentsData";
  }

  @Override
  public CursorFactory<SearchRecentsData> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public Property<SearchRecentsData> getIdProperty() {
    return id;
  }

  @Override
  public IdGetter<SearchRecentsData> getIdGetter() {
    return idGetter;
  }

  @Override
  public Class<SearchRecentsData> getEntityClass() {
    return __ENTITY_CLASS;
  }

  /**
   * Reads the public id field, which put writes back after each store.
   */
  public static final class SearchRecentsDataIdGetter implements IdGetter<SearchRecentsData> {
    @Override
    public long getId(SearchRecentsData object) {
      return object.id;
    }
  }

}
