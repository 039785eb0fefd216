package app.experiments;

import app.experiments.variant.ExperimentVariant;

/**
 * Provides values of dynamic variables from A/B experiments.
 */
public interface ExperimentProvider {

    public interface SelectionSource {
        ExperimentVariant getSelection();
    }

    String getValue(String key);

    String getName();

}
