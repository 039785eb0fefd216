/*
 * Contract: return an index into the experiment's variants, or -1 for none.
 */
package app.experiments.variant;

import com.symerex.client.rest.data.ab.ExperimentData;

import java.util.UUID;

public interface VariantSelector {

    int selectVariantIndex(UUID activeProfile, ExperimentData experimentData);

}
