/*
 * Maps ClientCacheEntry objects onto ObjectBox's native put calls, using the property ids
 * published by ClientCacheEntry_. The store gets one cursor per transaction through Factory. put
 * writes the four string columns in a first call and the timestamp in a closing call, then copies
 * the id the store returns back onto the entity.
 */
package com.symerex.client.cache;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * A cursor used to access the {@link ClientCacheEntry} entity type.
 */
public final class ClientCacheEntryCursor extends Cursor<ClientCacheEntry> {

    public static final ClientCacheEntry_.EntryIdGetter ID_GETTER = ClientCacheEntry_.ID_GETTER;

    public static final int KEY_ID = ClientCacheEntry_.KEY_PROPERTY.id;
    public static final int TIMESTAMP_ID = ClientCacheEntry_.TIMESTAMP_PROPERTY.id;
    public static final int BODY_ID = ClientCacheEntry_.BODY_PROPERTY.id;
    public static final int HEADER_ID = ClientCacheEntry_.HEADER_PROPERTY.id;
    public static final int MESSAGE_ID = ClientCacheEntry_.MESSAGE_PROPERTY.id;

    public ClientCacheEntryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ClientCacheEntry_.INSTANCE, boxStore);
    }

    @Override
    public long getId(ClientCacheEntry entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the given item and stores the ID returned for it on the item.
     */
    @Override
    public long put(ClientCacheEntry item) {
        String name = item.getKey();
        // Passing property id 0 marks the slot as unused, so a null string is left out of the
        // write rather than stored; the same rule holds for body, header and message.
        int nameId = name != null ? KEY_ID : 0;
        String body = item.getBody();
        int bodyId = body != null ? BODY_ID : 0;
        String header = item.getHeader();
        int headerId = header != null ? HEADER_ID : 0;
        String message = item.getMessage();
        int messageId = message != null ? MESSAGE_ID : 0;
        // PUT_FLAG_FIRST opens a put that spans two native calls, so this call must come before
        // the PUT_FLAG_COMPLETE call below. Only the completing call takes the entity id and
        // returns the stored id.
        collect400000(cursor, 0, PUT_FLAG_FIRST, nameId, name, bodyId, body, headerId, header, messageId, message);
        // In ObjectBox an entity id of 0 asks the store to assign a new id. The trailing zeros
        // fill the unused numeric slots of this call.
        long id = collect004000(cursor, item.getId(), PUT_FLAG_COMPLETE, TIMESTAMP_ID, item.getTimestamp(), 0, 0, 0, 0,0,0);
        // Writing the id back means a later put of the same object updates that row instead of
        // inserting another.
        item.setId(id);
        return id;
    }

    public static final class Factory implements CursorFactory<ClientCacheEntry> {
        @Override
        public Cursor<ClientCacheEntry> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ClientCacheEntryCursor(tx, cursor, boxStore);
        }
    }
}
