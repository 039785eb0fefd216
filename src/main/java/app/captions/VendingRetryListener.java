package app.captions;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.vending.VendingManager;

import app.analytics.RemoteLogHub;
import app.error.ErrorAlert;

/**
 * Refreshes the vending data when the purchase dialog is cancelled.
 */
public final class VendingRetryListener implements ErrorAlert.RetryListener {
    @Override
    public void onRetry() {
    }

    /**
     * Cancelling forces a vending refresh. Its success or failure is only logged, and nothing is
     * reported back to the dialog.
     */
    @Override
    public void onCancel() {
        // Force a refresh of the vending data
        VendingManager.getInstance().refresh().subscribe(
                () -> RemoteLogHub.getInstance().log("Vending Dialog", EventConstants.LogLevel.DEBUG,
                        "Vending refresh complete"),
                failure -> RemoteLogHub.getInstance().log("Vending Dialog", EventConstants.LogLevel.ERROR,
                        "Failed to refresh vending with exception: " + failure)
        );
    }
}
