/*
 * Stand-in for ObjectBox (io.objectbox 2.8.0), in memory: the native database engine is not served
 * for every machine this runs on. Only what this app calls, with the library's signatures.
 */
package io.objectbox;

import io.objectbox.converter.PropertyConverter;
import io.objectbox.exception.DbException;
import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stores the values the entity's cursor collects; reads build a new entity from them, as the
 * library does (a @Transient field is left unset).
 */
public class Box<T> {
    private static final AtomicLong HANDLES = new AtomicLong();

    private final BoxStore store;
    private final EntityInfo<T> entityInfo;
    private final BoxStore.Table table;

    Box(BoxStore store, EntityInfo<T> entityInfo, BoxStore.Table table) {
        this.store = store;
        this.entityInfo = entityInfo;
        this.table = table;
    }

    /** The lock that every read and write of this store holds. */
    public Object lock() {
        return store.tables;
    }

    public long getId(T entity) {
        return entityInfo.getIdGetter().getId(entity);
    }

    public List<T> getAll() {
        List<T> all = new ArrayList<>();
        synchronized (lock()) {
            for (Map.Entry<Long, Map<Integer, Object>> row : table.rows.entrySet()) {
                all.add(read(row.getKey(), row.getValue()));
            }
        }
        return all;
    }

    public long put(T entity) {
        synchronized (lock()) {
            Cursor<T> cursor = entityInfo.getCursorFactory()
                    .createCursor(new Transaction(store, 0, 0), HANDLES.incrementAndGet(), store);
            try {
                cursor.newId = table.lastId + 1;
                long id = cursor.put(entity);
                table.lastId = Math.max(table.lastId, id);
                table.rows.put(id, new HashMap<>(cursor.values));
                return id;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * A null collection throws NullPointerException in this stub, unlike ObjectBox, which returns
     * without doing anything when the collection is null or empty.
     */
    public void put(Collection<T> entities) {
        synchronized (lock()) {
            for (T entity : entities) {
                put(entity);
            }
        }
    }

    public boolean remove(long id) {
        synchronized (lock()) {
            return table.rows.remove(id) != null;
        }
    }

    public boolean remove(T entity) {
        return remove(getId(entity));
    }

    /**
     * A null collection throws NullPointerException in this stub, unlike ObjectBox, which returns
     * without doing anything when the collection is null or empty.
     */
    public void remove(Collection<T> entities) {
        synchronized (lock()) {
            for (T entity : entities) {
                remove(entity);
            }
        }
    }

    public void removeAll() {
        synchronized (lock()) {
            table.rows.clear();
        }
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this, 0, entityInfo.getDbName());
    }

    /** Copies of the rows, in id order; callers hold lock(). */
    public List<Map.Entry<Long, Map<Integer, Object>>> rows() {
        return new ArrayList<>(table.rows.entrySet());
    }

    /** A new entity with the stored values: the no-arg constructor when there is one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public T read(long id, Map<Integer, Object> values) {
        Class<T> entityClass = entityInfo.getEntityClass();
        try {
            T entity;
            try {
                Constructor<T> constructor = entityClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                entity = constructor.newInstance();
            } catch (NoSuchMethodException e) {
                entity = entityClass.cast(allocateInstance(entityClass));
            }
            for (Property<T> property : entityInfo.getAllProperties()) {
                Object value = property.isId ? Long.valueOf(id) : values.get(property.id);
                if (property.converterClass != null) {
                    PropertyConverter converter = property.converterClass.getDeclaredConstructor().newInstance();
                    value = converter.convertToEntityProperty(value);
                }
                Field field = field(entityClass, property.name);
                Class<?> type = field.getType();
                if (value == null && type.isPrimitive()) {
                    continue;
                }
                if (type == boolean.class || type == Boolean.class) {
                    value = ((Number) value).longValue() != 0;
                } else if (type == int.class || type == Integer.class) {
                    value = ((Number) value).intValue();
                }
                field.setAccessible(true);
                field.set(entity, value);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException("Cannot create " + entityClass.getName(), e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    /** For entities without a no-arg constructor, such as Kotlin data classes. */
    private static Object allocateInstance(Class<?> type) throws ReflectiveOperationException {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Method allocate = unsafeClass.getMethod("allocateInstance", Class.class);
        return allocate.invoke(theUnsafe.get(null), type);
    }
}
