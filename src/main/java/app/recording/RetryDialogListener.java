package app.recording;

import rx.functions.Action0;

import app.error.ErrorAlert;
import app.animation.UiFlowNavigator;

/**
 * Error dialog listener that leaves the Manage Recordings screen on cancel and runs the retry action on retry
 */

public class RetryDialogListener implements ErrorAlert.RetryListener {

    public final ManageRecordingsFragment owner;
    public final Action0 retryAction;

    public RetryDialogListener(ManageRecordingsFragment owner, Action0 retryAction) {
        this.owner = owner;
        this.retryAction = retryAction;
    }

    @Override
    public void onCancel() {
        // Exit Manage Recordings Fragment
        ((UiFlowNavigator)owner.uiFragmentInterface).doPop(true);
    }

    @Override
    public void onRetry() {
        if (retryAction != null) {
            retryAction.call();
        }
    }
}
