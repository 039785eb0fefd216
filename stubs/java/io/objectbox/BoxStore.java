/*
 * Stand-in for ObjectBox (io.objectbox 2.8.0), in memory: the native database engine is not served
 * for every machine this runs on. Only what this app calls, with the library's signatures.
 */
package io.objectbox;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The data of each store name stays for the life of the JVM, so a store built again on
 * the same name sees what an earlier one stored. Every box operation locks that data.
 */
public class BoxStore {
    private static final Map<String, Map<String, Table>> DATA = new HashMap<>();

    /** One entity's rows: id to stored values by property id. */
    static final class Table {
        final TreeMap<Long, Map<Integer, Object>> rows = new TreeMap<>();
        long lastId;
    }

    final Map<String, Table> tables;
    private final Map<Class<?>, EntityInfo<?>> entityInfos = new HashMap<>();
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();

    BoxStore(BoxStoreBuilder builder) {
        synchronized (DATA) {
            tables = DATA.computeIfAbsent(builder.name, k -> new HashMap<>());
        }
        for (EntityInfo<?> info : builder.entityInfoList) {
            entityInfos.put(info.getEntityClass(), info);
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            EntityInfo<T> info = (EntityInfo<T>) entityInfos.get(entityClass);
            if (info == null) {
                throw new IllegalArgumentException(entityClass + " is not a known entity");
            }
            Table table;
            synchronized (tables) {
                table = tables.computeIfAbsent(info.getDbName(), k -> new Table());
            }
            box = new Box<>(this, info, table);
            boxes.put(entityClass, box);
        }
        return box;
    }

    /** Runs the body while holding the store's lock, so no other thread reads or writes meanwhile. */
    public void runInTx(Runnable runnable) {
        synchronized (tables) {
            runnable.run();
        }
    }

    public String diagnose() {
        StringBuilder text = new StringBuilder("In-memory store");
        synchronized (tables) {
            for (Map.Entry<String, Table> table : tables.entrySet()) {
                text.append("; ").append(table.getKey()).append(": ").append(table.getValue().rows.size());
            }
        }
        return text.toString();
    }
}
