/*
 * Stand-in for ObjectBox (io.objectbox 2.8.0), in memory: the native database engine is not served
 * for every machine this runs on. Only what this app calls, with the library's signatures.
 */
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query<T> {
    final Box<T> box;
    private final List<List<QueryBuilder.Condition>> groups;
    private final QueryFilter<T> filter;
    private final Comparator<Map.Entry<Long, Map<Integer, Object>>> order;

    Query(Box<T> box, List<List<QueryBuilder.Condition>> groups, QueryFilter<T> filter,
          Comparator<Map.Entry<Long, Map<Integer, Object>>> order) {
        this.box = box;
        this.groups = groups;
        this.filter = filter;
        this.order = order;
    }

    /** The matching rows in query order, each with its entity; callers hold the box lock. */
    List<Map.Entry<Long, Map<Integer, Object>>> rows(List<T> entities) {
        List<Map.Entry<Long, Map<Integer, Object>>> rows = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : box.rows()) {
            if (matches(row)) {
                rows.add(row);
            }
        }
        if (order != null) {
            rows.sort(order);
        }
        List<Map.Entry<Long, Map<Integer, Object>>> kept = new ArrayList<>();
        for (Map.Entry<Long, Map<Integer, Object>> row : rows) {
            T entity = box.read(row.getKey(), row.getValue());
            if (filter == null || filter.keep(entity)) {
                kept.add(row);
                entities.add(entity);
            }
        }
        return kept;
    }

    private boolean matches(Map.Entry<Long, Map<Integer, Object>> row) {
        for (List<QueryBuilder.Condition> group : groups) {
            boolean any = false;
            for (QueryBuilder.Condition condition : group) {
                any |= condition.matches(row);
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /**
     * This stub keeps the query's filter here, unlike ObjectBox, which throws when findFirst is
     * called on a query that has a filter.
     */
    public T findFirst() {
        List<T> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public List<T> find() {
        List<T> entities = new ArrayList<>();
        synchronized (box.lock()) {
            rows(entities);
        }
        return entities;
    }

    /** A limit of 0 means no limit. */
    public List<T> find(long offset, long limit) {
        List<T> all = find();
        int from = (int) Math.min(offset, all.size());
        int to = limit == 0 ? all.size() : (int) Math.min(offset + limit, all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    public long[] findIds() {
        synchronized (box.lock()) {
            return rows(new ArrayList<>()).stream().mapToLong(Map.Entry::getKey).toArray();
        }
    }

    public PropertyQuery property(Property<T> property) {
        return new PropertyQuery(this, property);
    }

    /** Sets the value of the condition on this property. */
    public Query<T> setParameter(Property<?> property, String value) {
        for (List<QueryBuilder.Condition> group : groups) {
            for (QueryBuilder.Condition condition : group) {
                if (condition.property.id == property.id) {
                    condition.value = value;
                }
            }
        }
        return this;
    }

    public long remove() {
        synchronized (box.lock()) {
            long[] ids = findIds();
            for (long id : ids) {
                box.remove(id);
            }
            return ids.length;
        }
    }
}
