/*
 * Describes the RecordingUsageSummary entity to ObjectBox: its name, class and entity id, plus
 * four long properties with the first one as the key. It also holds the cursor factory and id
 * getter used to write rows and read keys. All of these are static objects built once at class
 * load, and the EntityInfo methods return those shared objects.
 */
package com.symerex.client.rest.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

/**
 * Properties for entity "RecordingUsageSummary", written by hand in place of the ObjectBox generator. Property
 * ids (second argument) match the model in MyObjectBox.
 */
public final class RecordingUsageSummary_ implements EntityInfo<RecordingUsageSummary> {

  // Declared before the properties, which receive it during static initialisation in textual order.
  public static final RecordingUsageSummary_ __INSTANCE = new RecordingUsageSummary_();
  /**
   * Class, cursor factory and id getter are created once and returned unchanged by the overrides
   * below.
   */
  public static final Class<RecordingUsageSummary> __ENTITY_CLASS = RecordingUsageSummary.class;
  public static final CursorFactory<RecordingUsageSummary> __CURSOR_FACTORY = new RecordingUsageSummaryCursor.Factory();
  public static final RecordingUsageSummaryIdGetter idGetter = new RecordingUsageSummaryIdGetter();

  /**
   * The trailing true and name mark _objectId as the key property. Each property's first number is
   * its index in __ALL_PROPERTIES, and the second number is one higher.
   */
  public static final Property<RecordingUsageSummary> _objectId = new Property<>(__INSTANCE, 0, 1, long.class, "_objectId", true, "_objectId");
  public static final Property<RecordingUsageSummary> time_alloted = new Property<>(__INSTANCE, 1, 2, long.class, "time_alloted");
  public static final Property<RecordingUsageSummary> time_used = new Property<>(__INSTANCE, 2, 3, long.class, "time_used");
  public static final Property<RecordingUsageSummary> time_available = new Property<>(__INSTANCE, 3, 4, long.class, "time_available");

  /**
   * Listed in the order of each property's first number, 0 to 3, with the key first.
   */
  @SuppressWarnings("unchecked")
  public static final Property<RecordingUsageSummary>[] __ALL_PROPERTIES = new Property[]{
          _objectId,
          time_alloted,
          time_used,
          time_available
  };

  public static final Property<RecordingUsageSummary> __ID_PROPERTY = _objectId;

  @Override
  public String getEntityName() {
    return "RecordingUsageSummary";
  }

  @Override
  public String getDbName() {
    return "RecordingUsageSummary";
  }

  @Override
  public Class<RecordingUsageSummary> getEntityClass() {
    return __ENTITY_CLASS;
  }

  /**
   * Recording_ reports 1 here and this class reports 4, so each entity of the model has its own
   * number.
   */
  @Override
  public int getEntityId() {
    return 4;
  }

  @Override
  public Property<RecordingUsageSummary>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property<RecordingUsageSummary> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<RecordingUsageSummary> getIdGetter() {
    return idGetter;
  }

  @Override
  public CursorFactory<RecordingUsageSummary> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  /**
   * Reads the key straight from the field. RecordingUsageSummaryCursor writes the assigned id back
   * there, so the key is 0 only for a summary that was never put.
   */
  public static final class RecordingUsageSummaryIdGetter implements IdGetter<RecordingUsageSummary> {
    @Override
    public long getId(RecordingUsageSummary object) {
      return object._objectId;
    }
  }
}
