/*
 * Pairs an experiment with the variant chosen for the active profile; variant is null when the
 * profile lands in no variant.
 */
package app.experiments.variant;

import com.symerex.client.rest.data.ab.ExperimentData;
import com.symerex.client.rest.data.ab.VariantData;

public class ExperimentVariant {

    public final ExperimentData experiment;

    public final VariantData variant;

    public ExperimentVariant(ExperimentData experiment, VariantData variant) {
        this.experiment = experiment;
        this.variant = variant;
    }

}
