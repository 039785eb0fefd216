/*
 * Builds, reports and shows error dialogs. ErrorAlertBuilder holds an error type, given directly
 * or derived from a throwable, plus optional overrides. Building runs the BaseAlert constructor,
 * whose copyFrom call here picks default title, message and analytics labels from the type and
 * then lets the builder's values win. showError logs the alert and its cause, reports analytics by
 * category, may swap in the airplane-mode dialog and wires the dismiss listener before handing off
 * to BaseAlert.show. isMet decides whether AlertQueue replays a buffered alert.
 */
package app.alert;

import android.app.Activity;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.util.NetworkUtil;

import app.analytics.RemoteLogHub;
import app.base.AppStrings;
import d.a.a.a.b.analytics.Analytics;
import app.content.util.ContentUtils;
import app.error.code.ErrorCodeBuilder;
import app.track.model.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import retrofit2.HttpException;

/**
 * Alert shown for errors, reporting them to analytics and the remote log.
 *
 */
public class ErrorAlert extends BaseAlert {

  /* ~~~ Public Classes ~~~~~~~~~~~~~~~~~~~~~~~ */

  public static class ErrorAlertBuilder extends AlertBuilder {
    /**
     * Analytics labels set on the builder override the per-type defaults in copyFrom only when
     * non-empty. dismissListener2 becomes the alert's dismissListener3.
     */
    public ErrorType errorType;
    public String analyticsType;
    public String analyticsCategory;
    public String analyticsMessage;
    public ErrorDismissListener dismissListener2;
    public Throwable cause;

    public ErrorAlertBuilder(ErrorType errorType) {
      super();
      this.errorType = errorType;
    }

    /**
     * Maps the throwable to an error type. Any IOException is a network error, a retrofit
     * HttpException is a server error, a SimpleException keeps its own type, and anything else is
     * generic. The cause is kept so showError can log its stack trace.
     */
    public ErrorAlertBuilder(Throwable cause) {
      super();
      this.cause = cause;
      if (cause instanceof IOException) {
        errorType = ErrorType.NETWORK_ERROR;
      } else if (cause instanceof HttpException) {
        errorType = ErrorType.SERVER_ERROR;
      } else if (cause instanceof SimpleException) {
        SimpleException se = (SimpleException) cause;
        errorType = se.mErrorType;
        // For SimpleException types other than network and server, the exception's localized text
        // becomes the message, which later clears the type's default messageId in copyFrom.
        // Network and server errors keep the per-type text.
        if (errorType != ErrorType.NETWORK_ERROR && errorType != ErrorType.SERVER_ERROR) {
          message = cause.getLocalizedMessage();
        }
      } else {
        errorType = ErrorType.GENERIC_ERROR;
      }
    }

    /**
     * Copies only part of an existing alert back into a builder. Cause, layout, the neutral and
     * negative buttons and the plain listeners are not carried over, so a rebuilt alert logs no
     * cause stack trace.
     */
    public ErrorAlertBuilder(ErrorAlert eb) {
      super();
      this.errorType = eb.errorType;
      this.positiveButtonTextId = eb.positiveButtonTextId;
      this.messageId = eb.messageId;
      this.message = eb.message;
      this.titleId = eb.titleId;
      this.title = eb.title;
      this.extraText = eb.extraText;
      this.analyticsType = eb.analyticsType;
      this.analyticsCategory = eb.analyticsCategory;
      this.analyticsMessage = eb.analyticsMessage;
      this.dismissListener2 = eb.dismissListener3;
      this.actionListener = eb.actionListener;
      this.fatal = eb.fatal;
      this.cancelable = eb.cancelable;
    }

    /**
     * Replaces any extra text with the code ContentUtils.diagnosticCode builds from the exception,
     * class name and hash, whatever that code is.
     */
    public ErrorAlertBuilder setErrorMessage(String className, int hash, Throwable ex) {
      this.extraText = ContentUtils.diagnosticCode(ex, className, hash);
      return this;
    }

    public ErrorAlertBuilder setExtraText(String et) {
      super.setExtraText(et);
      return this;
    }

    public ErrorAlertBuilder setExtraTextRes(ErrorCodeBuilder ecb) {
      super.setExtraTextRes(ecb);
      return this;
    }

    @Override
    public BaseAlert build() {
      return new ErrorAlert(this);
    }

    /**
     * Making the dialog non-cancelable also turns off closing on button press, while passing true
     * leaves closeOnButton as it was. validateButtons forces closeOnButton to false in any case.
     */
    public ErrorAlertBuilder setCancelable(boolean c) {
      cancelable = c;
      if(!c) {
        closeOnButton = false;
      }
      return this;
    }
  }

  public interface ErrorDismissListener {
    /**
     * Called when the error dialog is dismissed
     *
     * @param errorType ErrorType of the dialog
     */
    void onUserDismissedError(ErrorType errorType);
  }


  /* ~~~ Instance Fields ~~~~~~~~~~~~~~~~~~~~~~ */

  public ErrorType errorType;
  public String analyticsCategory;
  public String analyticsType;
  public String analyticsMessage;
  public Throwable cause;

  public ErrorDismissListener dismissListener3;


  /* ~~~ Construction ~~~~~~~~~~~~~~~~~~~~~~~~~ */

  public ErrorAlert(ErrorAlertBuilder eb) {
    super(eb);
  }

  /**
   * TAG is a static field of BaseAlert, so this assignment changes the tag seen by every alert
   * until another subclass's onInit sets it again.
   */
  @Override
  public void onInit() {
    TAG = ErrorAlert.class.getSimpleName();
  }

  /**
   * Runs inside the BaseAlert constructor before onInit and validateButtons, so the button ids set
   * here are the ones that get validated.
   */
  @Override
  public void copyFrom(AlertBuilder ab) {
    super.copyFrom(ab);

    ErrorAlertBuilder eb = (ErrorAlertBuilder) ab;
    this.dismissListener3 = eb.dismissListener2;
    this.errorType = eb.errorType;
    this.analyticsMessage = eb.analyticsMessage;
    this.cause = eb.cause;

    // cases are ErrorType ordinals
    switch (this.errorType.ordinal()) {
      // The switch is on the type's ordinal. Listed ordinals get their own title, message and
      // analytics labels, and any unlisted ordinal falls to these generic server-error defaults.
      default:
        titleId = AppStrings.server_error_title;
        messageId = AppStrings.generic_server_error;
        analyticsType = "Generic data error";
        analyticsCategory = "error_network";
        break;

      case 5:
        titleId = AppStrings.server_error_alert_title;
        messageId = AppStrings.no_data_error_alert_message;
        analyticsType = "No data";
        analyticsCategory = "error_network";
        break;

      case 2:
        titleId = AppStrings.no_network_error_title;
        messageId = AppStrings.no_network_error_message;
        analyticsType = "Generic network error";
        analyticsCategory = "error_network";
        break;

      case 3:
        titleId = AppStrings.auth_failure_header;
        messageId = AppStrings.error_mag_auth_fail;
        analyticsType = "Auth error";
        analyticsCategory = "error_auth";
        break;

      // This case sets only the title and the OK button and marks the category NONE, so showError
      // reports nothing to analytics. messageId keeps the builder's value.
      case 9:
        titleId = AppStrings.alert_location_invalid_country_message;
        analyticsCategory = "NONE";
        positiveButtonTextId = AppStrings.ok;
        break;

      case 7:
        titleId = AppStrings.deeplink_error_title;
        messageId = AppStrings.deeplink_error_message;
        analyticsType = "Generic data error";
        analyticsCategory = "error_network";
        break;

        case 8:
          titleId = AppStrings.media_error_title;
          messageId = AppStrings.media_error_message;
          break;

      case 4:
        titleId = AppStrings.server_error_alert_title;
        messageId = AppStrings.server_error_alert_message;
        analyticsType = "Generic server error";
        analyticsCategory = "error_network";
        break;
    }

    if (eb.messageId != -1) {
      messageId = eb.messageId;
    }
    if (eb.titleId != -1) {
      titleId = eb.titleId;
    }
    if (StringUtils.hasText(eb.analyticsType)) {
      analyticsType = eb.analyticsType;
    }
    if (StringUtils.hasText(eb.analyticsCategory)) {
      analyticsCategory = eb.analyticsCategory;
    }

    // Literal text beats any resource id, because clearing the id makes resolveText return the raw
    // string. Example: a SimpleException with text Timeout leaves message set, so messageId
    // becomes -1 and describe and the analytics message both use Timeout.
    if (StringUtils.hasText(message)) {
      messageId = -1;
    }
    if (StringUtils.hasText(title)) {
      titleId = -1;
    }
  }

  /**
   * Adds a required positive button to the base ordering check. closeOnButton is set to false for
   * every error alert built, overriding any builder setting.
   */
  @Override
  public void validateButtons() {
    super.validateButtons();
    closeOnButton = false;
    if (positiveButtonTextId == -1) {
      throw new IllegalStateException("Button not set, Error Dialog should have a button!");
    }
  }

  /**
   * Resolves ids through the dictionary so logs carry readable text. toString below prints the raw
   * fields and the positive button id instead.
   */
  public String describe() {
    final StringBuilder sb = new StringBuilder();
    sb.append("Error Alert: "); //$NON-NLS-1$
    sb.append("ErrorType='").append(errorType); //$NON-NLS-1$
    sb.append("', Title='").append(resolveText(title, titleId)); //$NON-NLS-1$
    sb.append("', Message='").append(resolveText(message, messageId)); //$NON-NLS-1$
    sb.append("',\nIsCancelable='").append(cancelable); //$NON-NLS-1$
    sb.append("', IsFatalError='").append(fatal); //$NON-NLS-1$
    sb.append("', CloseButtonText='").append(resolveText("", positiveButtonTextId)); //$NON-NLS-1$ //$NON-NLS-2$
    sb.append("',\nAnalytics.Category='").append(analyticsCategory); //$NON-NLS-1$
    sb.append("', Analytics.Type='").append(analyticsType); //$NON-NLS-1$
    sb.append("', Analytics.Message='").append(analyticsMessage).append('\''); //$NON-NLS-1$
    return sb.toString();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("Error Alert: "); //$NON-NLS-1$
    sb.append("ErrorType='").append(errorType); //$NON-NLS-1$
    sb.append("', Title='").append(title); //$NON-NLS-1$
    sb.append("', Message='").append(message); //$NON-NLS-1$
    sb.append("', IsCancelable='").append(cancelable); //$NON-NLS-1$
    sb.append("', IsFatalError='").append(fatal); //$NON-NLS-1$
    sb.append("', CloseButtonText='").append(positiveButtonTextId); //$NON-NLS-1$ //$NON-NLS-2$
    sb.append("', Analytics.Category='").append(analyticsCategory); //$NON-NLS-1$
    sb.append("', Analytics.Type='").append(analyticsType); //$NON-NLS-1$
    sb.append("', Analytics.Message='").append(analyticsMessage).append('\''); //$NON-NLS-1$
    return sb.toString();
  }


  /* ~~~ Work Methods ~~~~~~~~~~~~~~~~~ */

  @Override
  public void show(Activity context) {
    showError(context, null);
  }

  /**
   * With a null activity, all logging, analytics and the airplane-mode check are skipped, and the
   * alert goes straight to listener wiring and BaseAlert.show.
   */
  public void showError(Activity context, ErrorDismissListener listener) {
    if (context != null) {

      RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.INFO, "ErrorAlert, Handled error. " + describe());
      StringBuilder sb = new StringBuilder(150);
      sb.append("\n").append("================================================").append("\n");
      sb.append("Error Alert dialog was shown. Here are dialog details:").append("\n");
      sb.append(describe());
      sb.append("\n\n")
          .append("Following is stack trace of moment when Error Alert was created and queued.");
      sb.append("\n").append("================================================").append("\n");
      sb.append((String) null);
      if (cause != null) {
        StringWriter sw = new StringWriter();
        cause.printStackTrace(new PrintWriter(sw));
        sb.append("\n").append("================================================").append("\n");
        sb.append(
            "Error Alert was caused by particular exception. Following is stack trace of that exception.");
        sb.append("\n").append("================================================").append("\n");
        sb.append(sw.toString());
        sb.append("\n").append("================================================").append("\n");
      }
      RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, sb.toString());

      // Analytics runs only when the tracker exists. An empty analytics message falls back to the
      // resolved dialog message and is stored back into the field.
      if (Analytics.tracker != null) {
        if (StringUtils.isEmpty(analyticsMessage)) {
          analyticsMessage = resolveText(message, messageId);
        }
        // The category picks which Analytics method and ErrorEvent label are used. NONE reports
        // nothing, and any unlisted category takes the generic error path.
        switch (analyticsCategory) {
          case "error_network":
            Analytics.logNetworkError(analyticsType, analyticsMessage);
            RemoteLogHub.getInstance().eventSubject.onNext(
                new ErrorEvent(analyticsType, analyticsMessage, "Network Error"));
            RemoteLogHub.getInstance().logDebug(TAG, "NETWORK ERROR: {}", analyticsMessage);
            break;
          case "error_auth":
            Analytics.logAuthError(analyticsType, analyticsMessage);
            RemoteLogHub.getInstance().eventSubject.onNext(
                new ErrorEvent(analyticsType, analyticsMessage, "Authentication Error"));
            RemoteLogHub.getInstance().logDebug(TAG, "AUTH ERROR: {}", analyticsMessage);
            break;
          case "error_subscription":
            Analytics.logSubscriptionError(analyticsType, analyticsMessage);
            RemoteLogHub.getInstance().eventSubject.onNext(
                new ErrorEvent(analyticsType, analyticsMessage, "System Error"));
            RemoteLogHub.getInstance().logDebug(TAG, "PURCHASE ERROR: {}", analyticsMessage);
            break;
          case "NONE":
            // Do nothing
            break;
          default:
            Analytics.logError(analyticsType, analyticsMessage);
            RemoteLogHub.getInstance().eventSubject.onNext(
                new ErrorEvent(analyticsType, analyticsMessage, "System Error"));
            RemoteLogHub.getInstance().logDebug(TAG, "GENERIC ERROR: {}", analyticsMessage);
            break;
        }
      }

      // Show Network dialog if it is a network error and the Android airplane mode on
      if (errorType == ErrorType.NETWORK_ERROR && NetworkUtil.isAirplaneModeOn(context)) {
        // For a network error while airplane mode is on, the airplane-mode dialog replaces this
        // alert entirely. The return skips listener wiring and BaseAlert.show, so no dismiss
        // listener fires.
        NetworkManager.getInstance().showAirplaneModeDialog(context);
        return; // skipping call to show Error dialog as the NetworkDialog is being shown
      }
    }

    // A listener from the builder takes precedence over the argument, which is used only when the
    // builder gave none. show passes null, so it relies on the builder's listener.
    if (dismissListener3 != null) {
      listener = dismissListener3;
    }
    
    this.dismissListener3 = listener;

    if (dismissListener3 != null) {
      // Replaces any plain dismiss listener copied from the builder with one that passes this
      // alert's error type to the error listener.
      this.dismissListener = d -> dismissListener3.onUserDismissedError(errorType);
    }
    super.show(context);
  }

  /**
   * AlertQueue replays a buffered alert only when this holds. Non-fatal errors other than deeplink
   * errors that were queued before anyone subscribed are polled and dropped.
   */
  @Override
  public boolean isMet() {
    return fatal || errorType == ErrorType.DEEPLINK_ERROR;
  }
}
