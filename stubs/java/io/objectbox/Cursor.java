/*
 * Stand-in for ObjectBox (io.objectbox 2.8.0), in memory: the native database engine is not served
 * for every machine this runs on. Only what this app calls, with the library's signatures.
 */
package io.objectbox;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The generated put hands the entity's values to the collect methods, keyed by property id (id 0:
 * no value). They gather here; the call with PUT_FLAG_COMPLETE returns the row's id, and Box
 * stores the gathered values.
 */
public abstract class Cursor<T> {
    protected static final int PUT_FLAG_FIRST = 1;
    protected static final int PUT_FLAG_COMPLETE = 2;

    private static final Map<Long, Cursor<?>> OPEN = new ConcurrentHashMap<>();

    protected final long cursor;

    final Map<Integer, Object> values = new HashMap<>();
    /** The id a put with id 0 gets. */
    long newId;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.cursor = cursor;
        OPEN.put(cursor, this);
    }

    protected abstract long getId(T entity);

    public abstract long put(T entity);

    public void close() {
        OPEN.remove(cursor);
    }

    private static long collect(long cursor, long keyId, int flags, Object... idValuePairs) {
        Cursor<?> target = OPEN.get(cursor);
        if ((flags & PUT_FLAG_FIRST) != 0) {
            target.values.clear();
        }
        for (int i = 0; i < idValuePairs.length; i += 2) {
            int propertyId = (Integer) idValuePairs[i];
            Object value = idValuePairs[i + 1];
            if (propertyId != 0) {
                // integers are kept as Long, floating point values as Double
                if (value instanceof Integer) {
                    value = ((Integer) value).longValue();
                } else if (value instanceof Float) {
                    value = ((Float) value).doubleValue();
                }
                target.values.put(propertyId, value);
            }
        }
        if ((flags & PUT_FLAG_COMPLETE) == 0) {
            return 0;
        }
        return keyId != 0 ? keyId : target.newId;
    }

    protected static long collect313311(long cursor, long keyId, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idBA1, byte[] valueBA1,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3, int idInt1, int valueInt1,
                                        int idInt2, int valueInt2, int idInt3, int valueInt3,
                                        int idFloat1, float valueFloat1, int idDouble1, double valueDouble1) {
        return collect(cursor, keyId, flags, idStr1, valueStr1, idStr2, valueStr2, idStr3, valueStr3,
                idBA1, valueBA1, idLong1, valueLong1, idLong2, valueLong2, idLong3, valueLong3,
                idInt1, valueInt1, idInt2, valueInt2, idInt3, valueInt3, idFloat1, valueFloat1,
                idDouble1, valueDouble1);
    }

    protected static long collect400000(long cursor, long keyId, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idStr4, String valueStr4) {
        return collect(cursor, keyId, flags, idStr1, valueStr1, idStr2, valueStr2, idStr3, valueStr3,
                idStr4, valueStr4);
    }

    protected static long collect004000(long cursor, long keyId, int flags,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3, int idLong4, long valueLong4) {
        return collect(cursor, keyId, flags, idLong1, valueLong1, idLong2, valueLong2, idLong3, valueLong3,
                idLong4, valueLong4);
    }
}
