package app.movies;

import app.error.ErrorAlert;
import app.animation.UiFlowNavigator;

/**
 * Listener for the retry dialog for when errors occur when loading movie details.
 */
public class RetryDialogListener implements ErrorAlert.RetryListener {
    public final MovieDetailsFragment fragment;

    public RetryDialogListener(MovieDetailsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Cancel leaves the details screen.
     */
    @Override
    public void onCancel() {
        ((UiFlowNavigator) fragment.uiFragmentInterface).doPop(true);
    }

    @Override
    public void onRetry() {
        // Retry reloads with the fragment's current arguments.
        fragment.viewModel.loadDetails(fragment.getArguments());
    }
}
