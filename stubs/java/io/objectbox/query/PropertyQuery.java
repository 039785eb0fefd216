/*
 * Stand-in for ObjectBox (io.objectbox 2.8.0), in memory: the native database engine is not served
 * for every machine this runs on. Only what this app calls, with the library's signatures.
 */
package io.objectbox.query;

import io.objectbox.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PropertyQuery {
    final Query<?> query;
    final Property<?> property;

    PropertyQuery(Query<?> query, Property<?> property) {
        this.query = query;
        this.property = property;
    }

    /** The property's non-null values of the matching rows, in query order. */
    public String[] findStrings() {
        List<String> strings = new ArrayList<>();
        synchronized (query.box.lock()) {
            for (Map.Entry<Long, Map<Integer, Object>> row : query.rows(new ArrayList<>())) {
                Object value = QueryBuilder.valueOf(property, row);
                if (value != null) {
                    strings.add((String) value);
                }
            }
        }
        return strings.toArray(new String[0]);
    }
}
