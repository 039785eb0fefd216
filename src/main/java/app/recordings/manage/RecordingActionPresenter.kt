/*
 * Turns a failed recording action into a remote log entry and an alert. handleError logs
 * MobiErrorException and HttpException cases with text picked from the error code. It then shows
 * either an informational SimpleAlert (for MobiErrorException, RecordingException or HTTP 304) or
 * a retryable ErrorAlert whose retry runs successSubject. Alert texts come from the Dictionary,
 * and both paths add a NET diagnostic code when diagnosticCode returns one.
 */
package app.recordings.manage

import app.alert.SimpleAlert
import app.analytics.RemoteLogHub
import app.base.AppStrings
import app.content.dictionary.Dictionary
import app.di.AppComponent.RestClientComponent
import app.error.ErrorAlert
import app.error.code.ErrorCodeBuilder
import app.track.model.StringUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.recording.RecordingException
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.diagnosticCode
import retrofit2.HttpException
import rx.functions.Action0

/**
 * The throwable is fixed per instance, so each error needs its own presenter; successSubject may
 * be null and only serves as the retryable alert's retry action.
 */
class RecordingActionPresenter(private val throwable: Throwable, private val successSubject: Action0?, val errorSubject: Action0?, private val dictionary: Dictionary) {

    private val className = RecordingActionPresenter::class.java.simpleName

    /**
     * Resolved once at construction and prepended to every error log message below.
     */
    private val errorPrefix: String = dictionary.getString(AppStrings.recording_manager_error_prefix)

    /**
     * Filled in by handleError; errorCode stays empty for throwables that are neither
     * MobiErrorException nor HttpException.
     */
    private var alertTitle: String = ""
    private var alertMessage: String = ""
    private var errorCode: String = ""

    fun handleError() {

        // This block only logs; whether an alert shows is decided separately below. Codes not
        // listed are still logged, under an Unknown message.
        if (throwable is MobiErrorException) {
            errorCode = throwable.errorCode
            when (errorCode) {
                "REC-117" -> RemoteLogHub.getInstance().log(className, EventConstants.LogLevel.ERROR, errorPrefix+"Unlimited nDVR not available." + throwable.errorCode)
                "400" -> RemoteLogHub.getInstance().log(className, EventConstants.LogLevel.ERROR, errorPrefix+"Invalid action argument : " + throwable.errorCode)
                "403" -> RemoteLogHub.getInstance().log(className, EventConstants.LogLevel.ERROR, errorPrefix+"No access to create recording: " + throwable.errorCode)
                "EW0002" -> RemoteLogHub.getInstance().log(className, EventConstants.LogLevel.ERROR, errorPrefix+"Jersey Parsing Error : " + throwable.errorCode)
                "404" -> RemoteLogHub.getInstance().log(className, EventConstants.LogLevel.ERROR, errorPrefix+"Series ID Not Present : " + throwable.errorCode)
                else -> RemoteLogHub.getInstance().log(className, EventConstants.LogLevel.ERROR, errorPrefix+"Unknown : " + throwable.errorCode)
            }
        } else if (throwable is HttpException) {
            // The status is stored as text so both exception types share errorCode; e.g. a 500
            // becomes "500", is logged as unknown and later gets the retryable alert.
            errorCode = throwable.code().toString()
            if (errorCode == "304") {
                RemoteLogHub.getInstance().log(className, EventConstants.LogLevel.ERROR, errorPrefix+"HTTP Error Recording Not Found : "+ errorCode)
            } else {
                RemoteLogHub.getInstance().log(className, EventConstants.LogLevel.ERROR, errorPrefix+"HTTP Error - Unknown : "+errorCode)
            }
        }

        // For example an HttpException with status 304 gets the informational alert, while status
        // 500 or an IOException falls to the retryable branch.
        val needsAlert = throwable is MobiErrorException || throwable is  RecordingException || (throwable  is HttpException && (throwable as HttpException).code() == "304".toInt())

        // Display alert if errors matter.
        if (needsAlert) {
            // Customize alerts for some errors.
            if (throwable is MobiErrorException && throwable.errorCode == "REC-117") {
                // REC-117 gets its own title and message strings, without the error code in them.
                alertTitle = dictionary.getString(AppStrings.need_dvr_to_record_alert_title)
                alertMessage = dictionary.getString(AppStrings.add_dvr_to_account_alert_message)
            } else {
                if (throwable is RecordingException) {
                    // Cleared first, so an errorType outside 0 to 3 shows an alert with empty
                    // title and message, and types 0 to 3 always keep an empty title.
                    alertTitle = ""
                    alertMessage = ""
                    val e = throwable
                    val errorType = e.mErrorType
                    // Types 0-2 carry per-channel results; type 3 is a primary device restriction.
                    if (errorType == 0 || errorType == 1 || errorType == 2) {
                        // The app component must be a RestClientComponent here; otherwise the cast
                        // throws.
                        val rm = AppManager.component as RestClientComponent
                        val rsh = rm.restSettingsHolder
                        val successList = ArrayList<String>()
                        // Channel ids that don't resolve, or that resolve to a channel with no
                        // title, are left out of both lists.
                        for (id in e.successfulChannelIds) {
                            val c = rsh.getChannelById(id)
                            if (c?.title != null) {
                                successList.add(c.title)
                            }
                        }
                        val failList = ArrayList<String>()
                        for (id in e.failedChannelIds) {
                            val c = rsh.getChannelById(id)
                            if (c?.title != null) {
                                failList.add(c.title)
                            }
                        }

                        // Both lists non-empty means a partial failure naming the failed titles,
                        // e.g. success [News] and fail [Sport, Film] gives "Sport, Film"; any
                        // other mix, including no resolved titles, gives the full-series message.
                        if (StringUtils.isNotEmpty(successList) && StringUtils.isNotEmpty(failList)) {
                            alertMessage = dictionary.getString(AppStrings.recording_series_partial_error, StringUtils.join(failList, ", "))
                        } else {
                            alertMessage = dictionary.getStringReplace(AppStrings.recording_series_full_error, ImmutableMap.of("{SERIES_TITLE}", e.seriesName))
                        }

                    } else if (errorType == 3) {
                        alertMessage = dictionary.getString(AppStrings.primary_device_id_error)
                    }

                } else {
                    // Reached for MobiErrorException codes other than REC-117 and for HTTP 304, so
                    // errorCode is always set here; a 304 is formatted into the message as "304".
                    alertTitle = dictionary.getString(AppStrings.rec_error_alert_title)
                    alertMessage = dictionary.getString(AppStrings.rec_error_alert_message, errorCode)
                }

            }

            // When diagnosticCode returns null, strError stays null and the alert gets no NET
            // code.
            val code = diagnosticCode(throwable)
            var strError: String? = null
            if (code != null) {
                val codeBuilder = ErrorCodeBuilder("NET")
                codeBuilder.httpStatus = code.toInt()
                codeBuilder.withError(throwable)
                strError = codeBuilder.build()
            }

            val alertBuilder = SimpleAlert.SimpleAlertBuilder()
            alertBuilder.title = alertTitle
            // setExtraText hands back the alert that gets shown; its dismiss listener holds this
            // presenter.
            val alert = alertBuilder.setExtraText(strError)
            alert.dismissListener = DialogDismissListener(this)
            alert.message = alertMessage
            alert.dismissed = true
            alert.showWithoutActivity()
        } else {
            RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG, "RecordingActionPresenter.handleError: {}", throwable)
            val code = diagnosticCode(throwable)

            // Show a retryable error alert for other errors.
            var strError: String? = null
            if (code != null) {
                val codeBuilder = ErrorCodeBuilder("NET")
                codeBuilder.httpStatus = code.toInt()
                codeBuilder.withError(throwable)
                strError = codeBuilder.build()
            }

            // The diagnostic code, possibly null, becomes the title here, and the throwable's
            // string form is the alert text.
            val errorAlert = ErrorAlert.Builder("Recording Action Presenter error: $throwable").setTitle(strError)
            errorAlert.setRetryAction(successSubject)
            errorAlert.cause = throwable
            errorAlert.showWithoutActivity()

        }

    }
}
