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

/**
 * Conditions are joined by AND; or() joins the next condition to the one before it. Strings
 * compare ignoring case, the library's default.
 */
public class QueryBuilder<T> {
    public static final int DESCENDING = 1;
    public static final int CASE_SENSITIVE = 2;

    /** One stored row: its id and its values by property id. */
    static Object valueOf(Property<?> property, Map.Entry<Long, Map<Integer, Object>> row) {
        return property.isId ? row.getKey() : row.getValue().get(property.id);
    }

    /** One condition; setParameter may change its value later. */
    static final class Condition {
        final Property<?> property;
        final char op;
        Object value;

        Condition(Property<?> property, char op, Object value) {
            this.property = property;
            this.op = op;
            this.value = value;
        }

        boolean matches(Map.Entry<Long, Map<Integer, Object>> row) {
            Object stored = valueOf(property, row);
            if (stored == null) {
                return false;
            }
            switch (op) {
                case '=':
                    return stored instanceof String ? ((String) stored).equalsIgnoreCase((String) value)
                            : ((Number) stored).longValue() == ((Number) value).longValue();
                case '<':
                    return ((Number) stored).longValue() < ((Number) value).longValue();
                case '>':
                    return ((Number) stored).longValue() > ((Number) value).longValue();
                default:
                    for (String candidate : (String[]) value) {
                        if (candidate.equalsIgnoreCase((String) stored)) {
                            return true;
                        }
                    }
                    return false;
            }
        }
    }

    private final Box<T> box;
    /** Each inner list is a group of conditions joined by OR; the groups are joined by AND. */
    private final List<List<Condition>> groups = new ArrayList<>();
    private boolean or;
    private Comparator<Map.Entry<Long, Map<Integer, Object>>> order;
    private QueryFilter<T> filter;

    /**
     * The store handle and entity name are ignored in this stub, unlike ObjectBox, which creates a
     * native query builder from them.
     */
    public QueryBuilder(Box<T> box, long storeHandle, String entityName) {
        this.box = box;
    }

    /**
     * Unlike ObjectBox, which throws IllegalStateException when an or() is still pending at build
     * time, this stub builds the query regardless.
     */
    public Query<T> build() {
        return new Query<>(box, groups, filter, order);
    }

    public QueryBuilder<T> order(Property<T> property) {
        return order(property, 0);
    }

    public QueryBuilder<T> orderDesc(Property<T> property) {
        return order(property, DESCENDING);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public QueryBuilder<T> order(Property<T> property, int flags) {
        Comparator<Map.Entry<Long, Map<Integer, Object>>> next = (a, b) -> {
            Object x = valueOf(property, a);
            Object y = valueOf(property, b);
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            if (x instanceof String && (flags & CASE_SENSITIVE) == 0) {
                return ((String) x).compareToIgnoreCase((String) y);
            }
            return ((Comparable) x).compareTo(y);
        };
        if ((flags & DESCENDING) != 0) {
            next = next.reversed();
        }
        order = order == null ? next : order.thenComparing(next);
        return this;
    }

    public QueryBuilder<T> filter(QueryFilter<T> filter) {
        this.filter = filter;
        return this;
    }

    /**
     * Unlike ObjectBox, which throws IllegalStateException when no condition precedes or() or
     * another operator is already pending, this stub only sets a flag, and add() then starts a new
     * AND group if none exists yet.
     */
    public QueryBuilder<T> or() {
        or = true;
        return this;
    }

    private QueryBuilder<T> add(Property<T> property, char op, Object value) {
        Condition condition = new Condition(property, op, value);
        if (or && !groups.isEmpty()) {
            groups.get(groups.size() - 1).add(condition);
        } else {
            List<Condition> group = new ArrayList<>();
            group.add(condition);
            groups.add(group);
        }
        or = false;
        return this;
    }

    public QueryBuilder<T> equal(Property<T> property, long value) {
        return add(property, '=', value);
    }

    public QueryBuilder<T> equal(Property<T> property, boolean value) {
        return add(property, '=', value ? 1L : 0L);
    }

    public QueryBuilder<T> equal(Property<T> property, String value) {
        return add(property, '=', value);
    }

    public QueryBuilder<T> less(Property<T> property, long value) {
        return add(property, '<', value);
    }

    public QueryBuilder<T> greater(Property<T> property, long value) {
        return add(property, '>', value);
    }

    public QueryBuilder<T> in(Property<T> property, String[] values) {
        return add(property, 'i', values);
    }
}
