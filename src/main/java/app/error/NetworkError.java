/*
 * Error-alert builder preset with tag "Network error" and the no-network title and message.
 */
package app.error;

import app.base.AppStrings;

public class NetworkError extends ErrorAlert.Builder {
    public NetworkError() {
        super("Network error");

        this.positiveButtonTextId =  AppStrings.cancel;
        this.negativeButtonTextId =  AppStrings.try_again;
        this.messageId = AppStrings.no_network_error_message;
        this.titleId = AppStrings.no_network_error_title;
    }
}
