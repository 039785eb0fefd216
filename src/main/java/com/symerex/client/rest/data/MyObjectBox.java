/*
 * Builds the ObjectBox model of the recordings database and a BoxStoreBuilder that knows it.
 * builder() first turns the model into bytes through getModel(), then registers the EntityInfo
 * singleton of each entity so the store can bind every model entity to its Java class, id getter
 * and cursor factory. Entity names, entity ids and property ids here have to agree with each _
 * class, as DalnoVik_ does with entity 2 and property ids 1 to 11, because cursors write values by
 * those property ids.
 */
package com.symerex.client.rest.data;

import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * Model of the recordings store (Recording, DalnoVik, ScheduledEpisode, RecordingUsageSummary),
 * written by hand in place of the ObjectBox generator. Entity and property ids match the _ classes;
 * uids are fixed so that an existing database file keeps matching.
 */
public class MyObjectBox {

  /**
   * Each call makes a new builder around a freshly built model. The caller finishes configuring it
   * and calls build() to open the store.
   */
  public static BoxStoreBuilder builder() {
    BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
    // One entity() call is needed for each of the four entities defined in getModel, since each
    // call supplies that entity's class and cursor factory.
    builder.entity(Recording_.__INSTANCE);
    builder.entity(DalnoVik_.__INSTANCE);
    builder.entity(ScheduledEpisode_.__INSTANCE);
    builder.entity(RecordingUsageSummary_.__INSTANCE);
    return builder;
  }

  /**
   * Returns the model bytes that BoxStoreBuilder takes. Each entity is opened with entity(), given
   * its id, uid and last property id, filled with properties, and closed with entityDone() before
   * the next one starts.
   */
  private static byte[] getModel() {
    ModelBuilder modelBuilder = new ModelBuilder();
    // The last entity id must name the highest entity id in use, 4 for RecordingUsageSummary,
    // together with that entity's uid. Adding an entity means raising both to the new entity's id
    // and uid.
    modelBuilder.lastEntityId(4, 7100000000000004000L);
    // Index and relation counters of 0 state that no entity has an index or relation. Adding
    // either means raising the matching counter as well.
    modelBuilder.lastIndexId(0, 0L);
    modelBuilder.lastRelationId(0, 0L);

    // Recording has 36 properties, so its lastPropertyId is 36 with the uid of is_series, the
    // property carrying id 36.
    ModelBuilder.EntityBuilder recordingBuilder = modelBuilder.entity("Recording");
    recordingBuilder.id(1, 7100000000000001000L).lastPropertyId(36, 7100000000000001036L);
    // PropertyFlags.ID marks _objectId as the long key of the entity; for DalnoVik this is the
    // field DalnoVikIdGetter reads.
    recordingBuilder.property("_objectId", PropertyType.Long).id(1, 7100000000000001001L).flags(PropertyFlags.ID);
    recordingBuilder.property("_category", PropertyType.String).id(2, 7100000000000001002L);
    // NOT_NULL is set on every Long and Bool property other than the key, as DalnoVik's long and
    // boolean fields show. String properties carry no flag and may be left out of a row.
    recordingBuilder.property("_last_update_time", PropertyType.Long).id(3, 7100000000000001003L).flags(PropertyFlags.NOT_NULL);
    recordingBuilder.property("id", PropertyType.String).id(4, 7100000000000001004L);
    recordingBuilder.property("name", PropertyType.String).id(5, 7100000000000001005L);
    recordingBuilder.property("program_id", PropertyType.String).id(6, 7100000000000001006L);
    recordingBuilder.property("channel_id", PropertyType.String).id(7, 7100000000000001007L);
    recordingBuilder.property("backend_channel_id", PropertyType.String).id(8, 7100000000000001008L);
    recordingBuilder.property("series_id", PropertyType.String).id(9, 7100000000000001009L);
    recordingBuilder.property("series_name", PropertyType.String).id(10, 7100000000000001010L);
    recordingBuilder.property("shared_ref_id", PropertyType.String).id(11, 7100000000000001011L);
    recordingBuilder.property("episode_id", PropertyType.String).id(12, 7100000000000001012L);
    recordingBuilder.property("episode_number", PropertyType.String).id(13, 7100000000000001013L);
    recordingBuilder.property("season_number", PropertyType.String).id(14, 7100000000000001014L);
    recordingBuilder.property("category", PropertyType.String).id(15, 7100000000000001015L);
    recordingBuilder.property("sku_id", PropertyType.String).id(16, 7100000000000001016L);
    recordingBuilder.property("thumbnail_id", PropertyType.String).id(17, 7100000000000001017L);
    // This column is of type String, so a list has to be turned into one string before it can be
    // stored here.
    recordingBuilder.property("thumbnail_formats", PropertyType.String).id(18, 7100000000000001018L);
    recordingBuilder.property("genre_list", PropertyType.String).id(19, 7100000000000001019L);
    recordingBuilder.property("child_protection_rating", PropertyType.String).id(20, 7100000000000001020L);
    recordingBuilder.property("media_aspect_ratio", PropertyType.String).id(21, 7100000000000001021L);
    recordingBuilder.property("media_id", PropertyType.String).id(22, 7100000000000001022L);
    recordingBuilder.property("rec_uid", PropertyType.String).id(23, 7100000000000001023L);
    recordingBuilder.property("netpvr_shard_id", PropertyType.String).id(24, 7100000000000001024L);
    recordingBuilder.property("recording_status", PropertyType.String).id(25, 7100000000000001025L);
    recordingBuilder.property("post_roll_duration", PropertyType.String).id(26, 7100000000000001026L);
    recordingBuilder.property("profile_id", PropertyType.String).id(27, 7100000000000001027L);
    recordingBuilder.property("series_recording_id", PropertyType.String).id(28, 7100000000000001028L);
    recordingBuilder.property("start_time", PropertyType.Long).id(29, 7100000000000001029L).flags(PropertyFlags.NOT_NULL);
    recordingBuilder.property("end_time", PropertyType.Long).id(30, 7100000000000001030L).flags(PropertyFlags.NOT_NULL);
    recordingBuilder.property("recording_start_time", PropertyType.Long).id(31, 7100000000000001031L).flags(PropertyFlags.NOT_NULL);
    recordingBuilder.property("recording_end_time", PropertyType.Long).id(32, 7100000000000001032L).flags(PropertyFlags.NOT_NULL);
    recordingBuilder.property("expiry_time", PropertyType.Long).id(33, 7100000000000001033L).flags(PropertyFlags.NOT_NULL);
    recordingBuilder.property("creation_time", PropertyType.Long).id(34, 7100000000000001034L).flags(PropertyFlags.NOT_NULL);
    recordingBuilder.property("duration", PropertyType.Long).id(35, 7100000000000001035L).flags(PropertyFlags.NOT_NULL);
    recordingBuilder.property("is_series", PropertyType.Bool).id(36, 7100000000000001036L).flags(PropertyFlags.NOT_NULL);
    // entityDone() has to come before the next entity() call so that each set of properties stays
    // with its own entity.
    recordingBuilder.entityDone();

    ModelBuilder.EntityBuilder dalnoVikBuilder = modelBuilder.entity("DalnoVik");
    // Id 2 equals DalnoVik_.getEntityId(), and lastPropertyId 11 is creation_time, the highest of
    // DalnoVik_'s property ids.
    dalnoVikBuilder.id(2, 7100000000000002000L).lastPropertyId(11, 7100000000000002011L);
    // The ids 1 to 11 given here are the third Property argument in DalnoVik_ and the source of
    // the __ID_ constants in DalnoVikCursor, so changing one id means changing it in all three
    // places.
    dalnoVikBuilder.property("_objectId", PropertyType.Long).id(1, 7100000000000002001L).flags(PropertyFlags.ID);
    dalnoVikBuilder.property("id", PropertyType.String).id(2, 7100000000000002002L);
    dalnoVikBuilder.property("name", PropertyType.String).id(3, 7100000000000002003L);
    dalnoVikBuilder.property("series_id", PropertyType.String).id(4, 7100000000000002004L);
    dalnoVikBuilder.property("channel_id", PropertyType.String).id(5, 7100000000000002005L);
    dalnoVikBuilder.property("profile_id", PropertyType.String).id(6, 7100000000000002006L);
    dalnoVikBuilder.property("post_roll_duration", PropertyType.String).id(7, 7100000000000002007L);
    dalnoVikBuilder.property("status", PropertyType.String).id(8, 7100000000000002008L);
    // Both Bool columns receive 1 or 0 as ints from DalnoVikCursor.put.
    dalnoVikBuilder.property("allow_repeat_recording", PropertyType.Bool).id(9, 7100000000000002009L).flags(PropertyFlags.NOT_NULL);
    dalnoVikBuilder.property("is_series_across_all_channels", PropertyType.Bool).id(10, 7100000000000002010L).flags(PropertyFlags.NOT_NULL);
    dalnoVikBuilder.property("creation_time", PropertyType.Long).id(11, 7100000000000002011L).flags(PropertyFlags.NOT_NULL);
    dalnoVikBuilder.entityDone();

    // ScheduledEpisode has nine properties; program_end_time has the highest id, 9, which
    // lastPropertyId repeats.
    ModelBuilder.EntityBuilder scheduledEpisodeBuilder = modelBuilder.entity("ScheduledEpisode");
    scheduledEpisodeBuilder.id(3, 7100000000000003000L).lastPropertyId(9, 7100000000000003009L);
    scheduledEpisodeBuilder.property("_objectId", PropertyType.Long).id(1, 7100000000000003001L).flags(PropertyFlags.ID);
    scheduledEpisodeBuilder.property("_last_update_time", PropertyType.Long).id(2, 7100000000000003002L).flags(PropertyFlags.NOT_NULL);
    scheduledEpisodeBuilder.property("program_id", PropertyType.String).id(3, 7100000000000003003L);
    scheduledEpisodeBuilder.property("series_id", PropertyType.String).id(4, 7100000000000003004L);
    scheduledEpisodeBuilder.property("shared_ref_id", PropertyType.String).id(5, 7100000000000003005L);
    scheduledEpisodeBuilder.property("channel_id", PropertyType.String).id(6, 7100000000000003006L);
    scheduledEpisodeBuilder.property("series_recording_id", PropertyType.String).id(7, 7100000000000003007L);
    scheduledEpisodeBuilder.property("program_start_time", PropertyType.Long).id(8, 7100000000000003008L).flags(PropertyFlags.NOT_NULL);
    scheduledEpisodeBuilder.property("program_end_time", PropertyType.Long).id(9, 7100000000000003009L).flags(PropertyFlags.NOT_NULL);
    scheduledEpisodeBuilder.entityDone();

    // RecordingUsageSummary is the entity that lastEntityId names; it has its key plus three
    // NOT_NULL Long columns, the last one at id 4.
    ModelBuilder.EntityBuilder recordingUsageSummaryBuilder = modelBuilder.entity("RecordingUsageSummary");
    recordingUsageSummaryBuilder.id(4, 7100000000000004000L).lastPropertyId(4, 7100000000000004004L);
    recordingUsageSummaryBuilder.property("_objectId", PropertyType.Long).id(1, 7100000000000004001L).flags(PropertyFlags.ID);
    recordingUsageSummaryBuilder.property("time_alloted", PropertyType.Long).id(2, 7100000000000004002L).flags(PropertyFlags.NOT_NULL);
    recordingUsageSummaryBuilder.property("time_used", PropertyType.Long).id(3, 7100000000000004003L).flags(PropertyFlags.NOT_NULL);
    recordingUsageSummaryBuilder.property("time_available", PropertyType.Long).id(4, 7100000000000004004L).flags(PropertyFlags.NOT_NULL);
    recordingUsageSummaryBuilder.entityDone();

    // build() turns the finished entities into the byte array that builder() hands to the
    // BoxStoreBuilder constructor.
    return modelBuilder.build();
  }
}
