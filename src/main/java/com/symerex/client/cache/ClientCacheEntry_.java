/*
 * Describes the ClientCacheEntry entity to ObjectBox: its stored name, numeric entity id, property
 * list, id getter and cursor factory. The store reads this through the EntityInfo methods, while
 * ClientCacheEntryCursor reads the property ids straight from the static Property fields. Static
 * fields are initialized in the order written, so INSTANCE exists before any Property that takes
 * it as its owner.
 */
package com.symerex.client.cache;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "ClientCacheEntry".
 */
public final class ClientCacheEntry_ implements EntityInfo<ClientCacheEntry> {

    public static final Class<ClientCacheEntry> ENTITY_CLASS = ClientCacheEntry.class;

    public static final io.objectbox.internal.CursorFactory<ClientCacheEntry> CURSOR_FACTORY = new ClientCacheEntryCursor.Factory();

    public static final EntryIdGetter ID_GETTER = new EntryIdGetter();

    public static final ClientCacheEntry_ INSTANCE = new ClientCacheEntry_();

    // Declared after INSTANCE, which every property refers to
    public static final Property<ClientCacheEntry> ID_PROPERTY = new Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * After the owner, the arguments are the ordinal and then the property id. The ordinal matches
     * the position in ALL_PROPERTIES, and the property id is what the cursor sends, so KEY_ID
     * resolves to 2 and MESSAGE_ID to 6.
     */
    public static final Property<ClientCacheEntry> KEY_PROPERTY = new Property<>(INSTANCE, 1, 2, String.class, "key");
    public static final Property<ClientCacheEntry> TIMESTAMP_PROPERTY = new Property<>(INSTANCE, 2, 3, long.class, "timestamp");
    public static final Property<ClientCacheEntry> BODY_PROPERTY = new Property<>(INSTANCE, 3, 4, String.class, "body");
    public static final Property<ClientCacheEntry> HEADER_PROPERTY = new Property<>(INSTANCE, 4, 5, String.class, "header");
    public static final Property<ClientCacheEntry> MESSAGE_PROPERTY = new Property<>(INSTANCE, 5, 6, String.class, "message");

    // Names the Kotlin queries use.
    public static final Property<ClientCacheEntry> key = KEY_PROPERTY;
    /**
     * These two lowercase fields refer to the same objects as KEY_PROPERTY and TIMESTAMP_PROPERTY,
     * so conditions built on either name match the same column.
     */
    public static final Property<ClientCacheEntry> timestamp = TIMESTAMP_PROPERTY;

    /**
     * The array order is 0 to 5, the same as each property's ordinal argument.
     */
    public static final Property<ClientCacheEntry>[] ALL_PROPERTIES = new Property[]{
            ID_PROPERTY,
            KEY_PROPERTY,
            TIMESTAMP_PROPERTY,
            BODY_PROPERTY,
            HEADER_PROPERTY,
            MESSAGE_PROPERTY
    };

    @Override
    public Property<ClientCacheEntry>[] getAllProperties() {
        return ALL_PROPERTIES;
    }

    @Override
    public String getDbName() {
        return "ClientCacheEntry";
    }

    @Override
    public int getEntityId() {
        // This is the entity's id in the store model, separate from the property ids 1 to 6
        // declared above.
        return 2;
    }

    @Override
    public String getEntityName() {
        return "ClientCacheEntry";
    }

    @Override
    public Class<ClientCacheEntry> getEntityClass() {
        return ENTITY_CLASS;
    }

    @Override
    public CursorFactory<ClientCacheEntry> getCursorFactory() {
        return CURSOR_FACTORY;
    }

    @Override
    public Property<ClientCacheEntry> getIdProperty() {
        return ID_PROPERTY;
    }

    @Override
    public IdGetter<ClientCacheEntry> getIdGetter() {
        return ID_GETTER;
    }

    /**
     * Returns the id the entity currently holds. ClientCacheEntryCursor.getId delegates here
     * through ID_GETTER.
     */
    public static final class EntryIdGetter implements IdGetter<ClientCacheEntry> {

        @Override
        public long getId(ClientCacheEntry entity) {
            return entity.getId();
        }

    }

}
