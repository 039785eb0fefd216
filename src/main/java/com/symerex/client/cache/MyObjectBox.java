/*
 * Builds the ObjectBox store for the client cache from a binary model with one entity,
 * ClientCacheEntry, and its six properties. builder() passes the model to a BoxStoreBuilder and
 * registers ClientCacheEntry_ so the store can read and write entries.
 */
package com.symerex.client.cache;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * Model of the client cache store (ClientCacheEntry), written by hand in place of the ObjectBox
 * generator. Entity and property ids match ClientCacheEntry_; uids are fixed so that an existing
 * database file keeps matching.
 */
public class MyObjectBox {

  public static BoxStoreBuilder builder() {
    BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
    builder.entity(ClientCacheEntry_.INSTANCE);
    return builder;
  }

  private static byte[] getModel() {
    ModelBuilder modelBuilder = new ModelBuilder();
    // These last ids equal the highest ids declared below: entity 2, index 1, and 0 because there
    // are no relations.
    modelBuilder.lastEntityId(2, 7200000000000002000L);
    modelBuilder.lastIndexId(1, 7200000000000002101L);
    modelBuilder.lastRelationId(0, 0L);

    ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ClientCacheEntry");
    entityBuilder.id(2, 7200000000000002000L).lastPropertyId(6, 7200000000000002006L);
    entityBuilder.property("id", PropertyType.Long).id(1, 7200000000000002001L).flags(PropertyFlags.ID);
    // The key gets a hash index (index 1), so lookups by key can use the index instead of scanning
    // every entry.
    entityBuilder.property("key", PropertyType.String).id(2, 7200000000000002002L)
        .flags(PropertyFlags.NOT_NULL | PropertyFlags.INDEX_HASH).indexId(1, 7200000000000002101L);
    entityBuilder.property("timestamp", PropertyType.Long).id(3, 7200000000000002003L).flags(PropertyFlags.NOT_NULL);
    entityBuilder.property("body", PropertyType.String).id(4, 7200000000000002004L).flags(PropertyFlags.NOT_NULL);
    entityBuilder.property("header", PropertyType.String).id(5, 7200000000000002005L).flags(PropertyFlags.NOT_NULL);
    entityBuilder.property("message", PropertyType.String).id(6, 7200000000000002006L).flags(PropertyFlags.NOT_NULL);
    entityBuilder.entityDone();

    return modelBuilder.build();
  }
}
