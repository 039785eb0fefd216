/*
 * Wraps one fixed ExperimentVariant so getSelections can hand out selections as SelectionSource
 * instances.
 */
package app.experiments.variant;

import app.experiments.ExperimentProvider;

public class SelectionImpl implements ExperimentProvider.SelectionSource {

    public final ExperimentVariant variant;

    public SelectionImpl(ExperimentVariant variant) {
        this.variant = variant;
    }

    @Override
    public ExperimentVariant getSelection() {
        return variant;
    }

}
