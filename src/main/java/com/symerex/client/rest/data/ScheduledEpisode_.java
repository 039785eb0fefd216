/*
 * Describes the ScheduledEpisode entity to ObjectBox: its name, entity id, nine Property
 * descriptors, id property and how to read an entity's key. ScheduledEpisodeCursor reads its
 * property ids from the fields here. The store reaches the cursor factory and the id getter
 * through the EntityInfo methods, so these values and the cursor have to agree.
 */
package com.symerex.client.rest.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

/**
 * Properties for entity "ScheduledEpisode", written by hand in place of the ObjectBox generator. Property
 * ids (second argument) match the model in MyObjectBox.
 */
public final class ScheduledEpisode_ implements EntityInfo<ScheduledEpisode> {

  // Declared before the properties, which receive it during static initialisation in textual order.
  public static final ScheduledEpisode_ __INSTANCE = new ScheduledEpisode_();
  public static final Class<ScheduledEpisode> __ENTITY_CLASS = ScheduledEpisode.class;
  public static final CursorFactory<ScheduledEpisode> __CURSOR_FACTORY = new ScheduledEpisodeCursor.Factory();
  public static final ScheduledEpisodeIdGetter idGetter = new ScheduledEpisodeIdGetter();

  /**
   * In each Property the first number is its position in __ALL_PROPERTIES and the second is its
   * property id. true marks _objectId as the id property, which is stored under the same name.
   */
  public static final Property<ScheduledEpisode> _objectId = new Property<>(__INSTANCE, 0, 1, long.class, "_objectId", true, "_objectId");
  public static final Property<ScheduledEpisode> _last_update_time = new Property<>(__INSTANCE, 1, 2, long.class, "_last_update_time");
  public static final Property<ScheduledEpisode> program_id = new Property<>(__INSTANCE, 2, 3, String.class, "program_id");
  public static final Property<ScheduledEpisode> series_id = new Property<>(__INSTANCE, 3, 4, String.class, "series_id");
  public static final Property<ScheduledEpisode> shared_ref_id = new Property<>(__INSTANCE, 4, 5, String.class, "shared_ref_id");
  public static final Property<ScheduledEpisode> channel_id = new Property<>(__INSTANCE, 5, 6, String.class, "channel_id");
  public static final Property<ScheduledEpisode> series_recording_id = new Property<>(__INSTANCE, 6, 7, String.class, "series_recording_id");
  public static final Property<ScheduledEpisode> program_start_time = new Property<>(__INSTANCE, 7, 8, long.class, "program_start_time");
  public static final Property<ScheduledEpisode> program_end_time = new Property<>(__INSTANCE, 8, 9, long.class, "program_end_time");

  /**
   * The array is ordered by position, so index i holds the property whose first number is i.
   * Adding a property needs a new entry here and a new slot in the cursor's put.
   */
  @SuppressWarnings("unchecked")
  public static final Property<ScheduledEpisode>[] __ALL_PROPERTIES = new Property[]{
          _objectId,
          _last_update_time,
          program_id,
          series_id,
          shared_ref_id,
          channel_id,
          series_recording_id,
          program_start_time,
          program_end_time
  };

  /**
   * This is the same object as _objectId, and getIdProperty returns it.
   */
  public static final Property<ScheduledEpisode> __ID_PROPERTY = _objectId;

  @Override
  public String getEntityName() {
    return "ScheduledEpisode";
  }

  /**
   * The entity is stored under the same name as its Java class.
   */
  @Override
  public String getDbName() {
    return "ScheduledEpisode";
  }

  @Override
  public Class<ScheduledEpisode> getEntityClass() {
    return __ENTITY_CLASS;
  }

  /**
   * This is the entity id of this type, which sets ScheduledEpisode apart from the other entities
   * in the model.
   */
  @Override
  public int getEntityId() {
    return 3;
  }

  @Override
  public Property<ScheduledEpisode>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<ScheduledEpisode> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<ScheduledEpisode> getIdGetter() {
    return idGetter;
  }

  @Override
  public CursorFactory<ScheduledEpisode> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  /**
   * Reads the key that ScheduledEpisodeCursor.put writes back, so 0 means the entity has not been
   * stored.
   */
  public static final class ScheduledEpisodeIdGetter implements IdGetter<ScheduledEpisode> {
    @Override
    public long getId(ScheduledEpisode object) {
      return object._objectId;
    }
  }
}
