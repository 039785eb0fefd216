/*
 * Describes the RecentsData entity to ObjectBox: one static Property per field, each holding
 * ordinal, property id, Java type and name, plus the entity id, names, cursor factory and id
 * getter that the EntityInfo methods return. Queries refer to the static Property fields, and
 * RecentsDataCursor reads their ids to know which slot each field fills. All of it is built once
 * in static initializers and shared.
 */
package com.symerex.client.personalization.objectbox;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "RecentsData".
 *
 * Can be used for QueryBuilder and for referencing DB names.
 */
public final class RecentsData_ implements EntityInfo<RecentsData> {

  /**
   * Declared before the Property fields, which take it as their owner during static
   * initialization; placed after them, they would receive null.
   */
  public static final RecentsData_ __INSTANCE = new RecentsData_();
  public static final Class<RecentsData> __ENTITY_CLASS = RecentsData.class;
  public static final CursorFactory<RecentsData> __CURSOR_FACTORY = new RecentsDataCursor.RecentsDataCursorFactory();
  public static final RecentsDataIdGetter idGetter = new RecentsDataIdGetter();

  /**
   * Arguments are ordinal, property id, type and name, and for id alone the id flag and db name;
   * ordinals run 0 to 11 and property ids 1 to 12, each one above its ordinal.
   */
  public static final Property<RecentsData> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
  public static final Property<RecentsData> ref_id = new Property<>(__INSTANCE, 1, 2, String.class, "ref_id");
  public static final Property<RecentsData> ref_type = new Property<>(__INSTANCE, 2, 3, String.class, "ref_type");
  public static final Property<RecentsData> duration = new Property<>(__INSTANCE, 3, 4, String.class, "duration");
  public static final Property<RecentsData> current_stream_position = new Property<>(__INSTANCE, 4, 5, String.class, "current_stream_position");
  public static final Property<RecentsData> created_time = new Property<>(__INSTANCE, 5, 6, long.class, "created_time");
  public static final Property<RecentsData> server_confirmed = new Property<>(__INSTANCE, 6, 7, boolean.class, "server_confirmed");
  public static final Property<RecentsData> completed = new Property<>(__INSTANCE, 7, 8, boolean.class, "completed");
  public static final Property<RecentsData> category = new Property<>(__INSTANCE, 8, 9, String.class, "category");
  public static final Property<RecentsData> em_format = new Property<>(__INSTANCE, 9, 10, String.class, "em_format");
  public static final Property<RecentsData> percent_completed = new Property<>(__INSTANCE, 10, 11, String.class, "percent_completed");
  public static final Property<RecentsData> profile_id = new Property<>(__INSTANCE, 11, 12, String.class, "profile_id");

  /**
   * Listed in ordinal order, so index i holds the property whose ordinal is i.
   */
  @SuppressWarnings("unchecked")
  public static final Property<RecentsData>[] __ALL_PROPERTIES = new Property[]{
      id,
      ref_id,
      ref_type,
      duration,
      current_stream_position,
      created_time,
      server_confirmed,
      completed,
      category,
      em_format,
      percent_completed,
      profile_id
  };

  @Override
  public String getDbName() {
    return "RecentsData";
  }

  @Override
  public Property<RecentsData>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public int getEntityId() {
    // Entity id 2, distinct from the 3 returned by SearchRecentsData_.
    return 2;
  }

  @Override
  public String getEntityName() {
    return "RecentsData";
  }

  @Override
  public CursorFactory<RecentsData> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public Property<RecentsData> getIdProperty() {
    return id;
  }

  @Override
  public IdGetter<RecentsData> getIdGetter() {
    return idGetter;
  }

  @Override
  public Class<RecentsData> getEntityClass() {
    return __ENTITY_CLASS;
  }

  /**
   * Reads the public id field directly, so it reflects whatever the last put wrote back.
   */
  public static final class RecentsDataIdGetter implements IdGetter<RecentsData> {
    @Override
    public long getId(RecentsData object) {
      return object.id;
    }
  }

}
