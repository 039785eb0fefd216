/*
 * Checks that selectVariantIndex maps a profile UUID's bucket to the variant whose range covers
 * it, and returns -1 for a bucket beyond every range or an experiment with no variants.
 */
package app.experiments.variant;

import static org.junit.Assert.assertEquals;

import com.symerex.client.rest.data.ab.ExperimentData;
import com.symerex.client.rest.data.ab.VariantData;

import java.util.UUID;

import org.junit.Test;

public class HashVariantSelectorTest {

    private static ExperimentData experiment(int variants, int distribution) {
        ExperimentData data = new ExperimentData();
        data.id = new UUID(0, 0).toString();
        data.distribution = distribution;
        for (int i = 0; i < variants; i++) {
            data.variants.add(new VariantData());
        }
        return data;
    }

    @Test
    public void profileBucketPicksTheVariantCoveringItOrNone() {
        HashVariantSelector selector = new HashVariantSelector();
        // With an all-zero experiment id, the profile's bucket is (msb ^ lsb) % 100.
        UUID bucket37 = new UUID(0, 137);
        UUID bucket5 = new UUID(1, 4);

        // The expected indexes fit each variant covering distribution consecutive buckets. With
        // two variants at 25, variant 0 spans 0–24 and variant 1 spans 25–49, so bucket 37 gets 1
        // and bucket 5 gets 0. At 10, the ranges end at 19 and 37 is left uncovered.
        assertEquals(1, selector.selectVariantIndex(bucket37, experiment(2, 25)));
        assertEquals(0, selector.selectVariantIndex(bucket5, experiment(2, 25)));
        assertEquals(-1, selector.selectVariantIndex(bucket37, experiment(2, 10)));
        assertEquals(-1, selector.selectVariantIndex(bucket5, experiment(0, 25)));
    }
}
