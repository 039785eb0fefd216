/*
 * Keeps experiment providers keyed by id, iterated in insertion order.
 */
package app.experiments;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ExperimentRegistry {

    public final Map<String, ExperimentProvider> experimentsById = new LinkedHashMap<>(1);

}
