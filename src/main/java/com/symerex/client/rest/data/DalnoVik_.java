/*
 * Describes the DalnoVik entity to ObjectBox: its name, its entity id, its key property and a
 * Property object per column, plus the cursor factory and id getter the store uses to write and
 * key instances. MyObjectBox.builder() registers __INSTANCE, and DalnoVikCursor takes its property
 * ids from the static Property fields. Each name and id here has to line up with the DalnoVik
 * entity that MyObjectBox builds.
 */
package com.symerex.client.rest.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

/**
 * Properties for entity "DalnoVik", written by hand in place of the ObjectBox generator. Property
 * ids (second argument) match the model in MyObjectBox.
 */
public final class DalnoVik_ implements EntityInfo<DalnoVik> {

  // Declared before the properties, which receive it during static initialisation in textual order.
  public static final DalnoVik_ __INSTANCE = new DalnoVik_();
  public static final Class<DalnoVik> __ENTITY_CLASS = DalnoVik.class;
  /**
   * BoxStore gets this factory through getCursorFactory() whenever it opens a DalnoVik cursor in a
   * transaction.
   */
  public static final CursorFactory<DalnoVik> __CURSOR_FACTORY = new DalnoVikCursor.Factory();
  public static final DalnoVikIdGetter idGetter = new DalnoVikIdGetter();

  /**
   * The arguments are entity info, ordinal, property id, Java type and name. Only _objectId adds
   * isId true and a database name.
   */
  public static final Property<DalnoVik> _objectId = new Property<>(__INSTANCE, 0, 1, long.class, "_objectId", true, "_objectId");
  /**
   * Property ids run from 1 to 11 in field order, equal to the ids DalnoVik gets in MyObjectBox,
   * and each ordinal is one below its id.
   */
  public static final Property<DalnoVik> id = new Property<>(__INSTANCE, 1, 2, String.class, "id");
  public static final Property<DalnoVik> name = new Property<>(__INSTANCE, 2, 3, String.class, "name");
  public static final Property<DalnoVik> series_id = new Property<>(__INSTANCE, 3, 4, String.class, "series_id");
  public static final Property<DalnoVik> channel_id = new Property<>(__INSTANCE, 4, 5, String.class, "channel_id");
  public static final Property<DalnoVik> profile_id = new Property<>(__INSTANCE, 5, 6, String.class, "profile_id");
  public static final Property<DalnoVik> post_roll_duration = new Property<>(__INSTANCE, 6, 7, String.class, "post_roll_duration");
  public static final Property<DalnoVik> status = new Property<>(__INSTANCE, 7, 8, String.class, "status");
  public static final Property<DalnoVik> allow_repeat_recording = new Property<>(__INSTANCE, 8, 9, boolean.class, "allow_repeat_recording");
  public static final Property<DalnoVik> is_series_across_all_channels = new Property<>(__INSTANCE, 9, 10, boolean.class, "is_series_across_all_channels");
  public static final Property<DalnoVik> creation_time = new Property<>(__INSTANCE, 10, 11, long.class, "creation_time");

  /**
   * The array keeps the ordinal order 0 to 10, so each property's ordinal is its position here.
   */
  @SuppressWarnings("unchecked")
  public static final Property<DalnoVik>[] __ALL_PROPERTIES = new Property[]{
          _objectId,
          id,
          name,
          series_id,
          channel_id,
          profile_id,
          post_roll_duration,
          status,
          allow_repeat_recording,
          is_series_across_all_channels,
          creation_time
  };

  /**
   * _objectId is the key; its isId flag pairs with PropertyFlags.ID in the model.
   */
  public static final Property<DalnoVik> __ID_PROPERTY = _objectId;

  @Override
  public String getEntityName() {
    // This name and the database name below must match modelBuilder.entity("DalnoVik").
    return "DalnoVik";
  }

  @Override
  public String getDbName() {
    return "DalnoVik";
  }

  @Override
  public Class<DalnoVik> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public int getEntityId() {
    // Must equal the entity id 2 given to DalnoVik in MyObjectBox.
    return 2;
  }

  @Override
  public Property<DalnoVik>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<DalnoVik> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<DalnoVik> getIdGetter() {
    return idGetter;
  }

  @Override
  public CursorFactory<DalnoVik> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  /**
   * Returns the key the same way DalnoVikCursor.getId does, so both see the value that put writes
   * back.
   */
  public static final class DalnoVikIdGetter implements IdGetter<DalnoVik> {
    @Override
    public long getId(DalnoVik object) {
      return object._objectId;
    }
  }
}
