/*
 * Builds and shows error dialogs for failed server or network requests, and reports each one it
 * shows. The Builder starts with the server-unavailable title and text, Cancel as the positive
 * button and Try again as the negative button, plus a tag and an offline flag. copyFrom swaps in
 * the network-timeout texts when the flag is set. show logs the alert, sends the tag and the
 * resolved text to Analytics, and emits an ErrorEvent before BaseAlert displays it.
 */
package app.error;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.util.NetworkUtil;

import app.base.AppStrings;
import app.analytics.RemoteLogHub;
import app.error.code.ErrorCodeBuilder;
import app.alert.AlertBuilder;
import app.alert.BaseAlert;
import d.a.a.a.b.analytics.Analytics;

public class ErrorAlert extends BaseAlert {

	/**
	 * Holds the builder's tag, which show passes to Analytics.logError and to the timeout debug
	 * log.
	 */
	public final String message2;

	public interface RetryListener {
		void onRetry();
		void onCancel();
	}

	public static class Builder extends AlertBuilder {

		public boolean offline;
		public String tag;
		public Throwable cause;

		public Builder(String tag) {
			this.positiveButtonTextId =  AppStrings.cancel;
			this.negativeButtonTextId =  AppStrings.try_again;
			this.messageId = AppStrings.server_not_available_message;
			this.titleId = AppStrings.server_not_available_title;
			this.dismissed = true;

			this.tag = tag;
		}

		public Builder setTitle(String message) {
			super.setExtraText(message);
			return this;
		}
		public Builder setMessage(String message) {
			// Sets the id to -1 alongside the literal text, so show's timeout-id comparison fails
			// unless copyFrom later applies the offline ids.
			messageId = -1;
			this.message = message;
			return this;
		}
		public Builder setOkButton(){
			positiveButtonTextId =  AppStrings.ok;
			negativeButtonTextId = -1;
			return this;
		}

		public Builder setOptions(ErrorCodeBuilder eb) {
			super.setExtraTextRes(eb);
			return this;
		}

		public Builder setErrorCode(String code) {
			super.setExtraText(code);
			return this;
		}

		/**
		 * Both this and setRetryAction assign buttonListener, so the last call wins.
		 */
		public Builder setRetryListener(final RetryListener rl) {
			buttonListener = which -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    rl.onCancel();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    rl.onRetry();
                }
            };

			return this;
		}

		/**
		 * Only the negative (Try again) button runs the action; positive clicks do nothing here,
		 * and a null action is skipped.
		 */
		public Builder setRetryAction(final rx.functions.Action0 action) {
			buttonListener = which -> {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    if(action != null) {
                        action.call();
                    }
                }
            };

			return this;
		}

		public Builder setContext(Context context) {
			if (context != null) {
				// A null context leaves offline unchanged, which defaults to false.
				offline = !NetworkUtil.isNetworkAvailable(context);
			}
			return this;
		}

		@Override
		public BaseAlert build() {
			return new ErrorAlert(this);
		}

	}

	public ErrorAlert(Builder builder) {
		super(builder);
		this.message2 = builder.tag;

	}

	@Override
	public void show(Activity activity) {
		if (activity != null) {
			RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "ErrorAlert, Handled error. " + toString(), new Object[0]);
		}
		if ( AppStrings.network_timeout_error_message == messageId) {
            RemoteLogHub.getInstance().logDebug("NET008DEBUG", "Showing (modal) network timeout error due to {}", message2);
		}
        String message = resolveText(this.message, messageId);
        Analytics.logError(message2, message);

        // Example: with the timeout id the event reads "Generic server error" and "Network Error";
        // any other id gives "Generic error" and "System Error".
        boolean ok = AppStrings.network_timeout_error_message == messageId;
        RemoteLogHub.getInstance().eventSubject.onNext(new ErrorEvent(
                "Generic" + (ok ? " server" : "") + " error",
                message, ok ? "Network Error" : "System Error"));
        super.show(activity);
	}

	@Override
	public void onInit() {
		TAG = ErrorAlert.class.getSimpleName();
	}

	@Override
	public void copyFrom(AlertBuilder ab) {
		super.copyFrom(ab);
		// overwrite text message if offline
		if (((Builder) ab).offline) {
			titleId = AppStrings.network_timeout_error_title;
			messageId = AppStrings.network_timeout_error_message;
		}
	}

	@Override
	public boolean isMet() {
		return true;
	}
}
