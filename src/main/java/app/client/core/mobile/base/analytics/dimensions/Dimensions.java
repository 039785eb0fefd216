package app.client.core.mobile.base.analytics.dimensions;

import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;
import java.util.TreeMap;

/**
 * A set of Google Analytics custom dimensions and metrics, by index, that is copied onto hits.
 */
public class Dimensions {

    public final Map<Integer, String> dimensions = new TreeMap<>();
    public final Map<Integer, String> metrics = new TreeMap<>();

    public void setDimension(int index, String value) {
        dimensions.put(index, value);
    }

    /** A count as a dimension, sent as its decimal text. */
    public void setDimension(int index, int value) {
        setDimension(index, String.valueOf(value));
    }

    public String getDimension(int index) {
        return dimensions.get(index);
    }

    public String getMetric(int index) {
        return metrics.get(index);
    }

    /**
     * Metrics are numbers on the hit; a value that is not a number is kept but not sent.
     */
    public void setMetric(int index, String value) {
        metrics.put(index, value);
    }

    /** Copies every dimension and every numeric metric onto the hit. */
    public void apply(HitBuilders.HitBuilder<?> builder) {
        for (Map.Entry<Integer, String> entry : dimensions.entrySet()) {
            builder.setCustomDimension(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<Integer, String> entry : metrics.entrySet()) {
            try {
                builder.setCustomMetric(entry.getKey(), Float.parseFloat(entry.getValue()));
            } catch (NumberFormatException | NullPointerException e) {
                // not a number: GA metrics cannot carry it
            }
        }
    }
}
