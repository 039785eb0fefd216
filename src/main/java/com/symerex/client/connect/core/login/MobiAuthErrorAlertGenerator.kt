package com.symerex.client.connect.core.login

import app.analytics.RemoteLogHub
import app.base.AppStrings
import app.content.dictionary.Dictionary
import app.di.AppComponent.RestClientComponent
import app.error.code.ErrorCodeBuilder
import app.error.code.ErrorDisplayInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import java.util.Locale

/**
 * Gathers all the information necessary for displaying an error returned from the Auth server.
 *
 * <br></br>Valid IDM codes: <br></br>IDM4010 (SUSPENDED)
 * <br></br>IDM4011, IDAM4011 (DISABLED)
 * <br></br>IDM4013 (DOESNT_EXIST)
 * <br></br>IDM4012 (DELETED)
 * <br></br>
 * <br></br>Invalid IDM ("IDM" in payload): <br></br>IDAM4013 (INCORRECT_USERNAME_OR_PASSWORD)
 */
class MobiAuthErrorAlertGenerator(private val dictionary: Dictionary = (AppManager.component as RestClientComponent).clientDictionary,
                             private val httpCode: Int = -1,
                             var idmErrorCode: String = "",
                             private val errorType: ErrorType? = null) : ErrorDisplayInfo {

    enum class ErrorType {
        SUSPENDED,
        DISABLED,
        DOESNT_EXIST,
        DELETED
    }

    init {
        // Upper-casing lets lower- or mixed-case input still match the upper-case IDM literals
        // that every check in this class compares against.
        this.idmErrorCode = idmErrorCode.toUpperCase(Locale.getDefault())
    }

    /**
     * Order matters when a code and an errorType disagree: suspended wins over disabled, disabled
     * over not-exist. IDM4012 (deleted) has no value of its own, so it falls to the HTTP range.
     */
    private fun createAuxCode(): Int {
        return when {
            isAccountSuspended() -> // IDM4010 -- suspended
                6
            isAccountDisabled() -> // IDM4011, IDAM4011 -- disabled
                7
            isAccountNotExist() -> // IDM4013 -- doesn't exist
                8
            // Inclusive 400..499, so 404 gives 10. The default httpCode of -1 gives 11.
            httpFourHundredErrors.contains(httpCode) -> // 4xx
                10
            else -> {
                // Any other code, e.g. 5xx
                11
            }
        }
    }

    /**
     * Account is disconnected
     */
    private fun isAccountDisabled(): Boolean {
        // An errorType alone is enough, so callers without an IDM string can still pick this
        // branch.
        return "IDM4011" == idmErrorCode || "IDAM4011" == idmErrorCode || ErrorType.DISABLED === errorType
    }

    /**
     * Account does not exist
     */
    private fun isAccountNotExist(): Boolean {
        return "IDM4013" == idmErrorCode || ErrorType.DOESNT_EXIST === errorType
    }

    /**
     * Account is suspended
     */
    private fun isAccountSuspended(): Boolean {
        return "IDM4010" == idmErrorCode || ErrorType.SUSPENDED === errorType
    }

    private fun isAccountedDeleted(): Boolean {
        return "IDM4012" == idmErrorCode || ErrorType.DELETED === errorType
    }

    /**
     * Username or password are incorrect, or invalid.
     */
    private fun isIncorrectUsernameOrPassword(): Boolean {
        return "IDAM4013" == idmErrorCode
    }

    /**
     * Kotlin property syntax: code is getCode(). Example: "Account suspended\nAUTH-…" with the
     * built code on its own line.
     */
    fun formatWithCode(message: String): String {
        return "$message\n$code"
    }

    override val button: Int get() {
        return  if (isIncorrectUsernameOrPassword()) AppStrings.sign_in_carrier_failure_dialog_btn_try_again
                else AppStrings.ok
    }

    /**
     * The HTTP-status slot holds the aux code, and the real status goes in subCode. IDM4010 with
     * 403 builds httpStatus 6, subCode 403, tag IDM4010.
     */
    override val code: String get() {
        val builder = ErrorCodeBuilder(AUTH)

        builder.httpStatus = createAuxCode()
        builder.subCode = httpCode
        builder.withTag(idmErrorCode)

        return builder.build()
    }

    override val message: String get() {
        return when {
            // Checked first, so IDAM4013 with a 5xx status still shows the credentials message.
            isIncorrectUsernameOrPassword() -> // Incorrect username or password
            if (AppManager.isTv()) dictionary.getString(AppStrings.no_alert_message) else dictionary.getString(AppStrings.sign_in_form_failure_message)
            isAccountSuspended() -> // Account is suspended
                dictionary.getString(AppStrings.user_is_suspended_message)
            isAccountDisabled() -> // Account is disconnected
                dictionary.getString(AppStrings.user_is_disconnected_message)
            isAccountNotExist() -> // Account does not exist
                dictionary.getString(AppStrings.user_is_no_account_message)
            // A deleted account has no message branch, so it gets the generic 4xx/5xx text even
            // though getTitle gives it its own title.
            httpFourHundredErrors.contains(httpCode) -> // There's some kind of invalid request
                dictionary.getString(AppStrings.auth_generic_4xx_error_message)
            else -> {
                // Most likely a server error
                dictionary.getString(AppStrings.auth_generic_5xx_error_message)
            }
        }
    }

    fun getMessageWithCode(): String {
        RemoteLogHub.getInstance().log(TAG, LogLevel.DEBUG, "httpCode: $httpCode errorCode: $idmErrorCode")

        return formatWithCode(message)
    }

    override val title: Int get() {
        return when {
            isAccountSuspended() -> // Account is suspended
                AppStrings.user_is_suspended_title
            isAccountDisabled() -> // Account is disconnected
                AppStrings.user_is_disconnected_title
            isAccountNotExist() -> // Account does not exist
                AppStrings.user_is_no_account_title
            // Only getTitle checks the deleted state.
            isAccountedDeleted() -> // Account has been disabled
                AppStrings.user_is_disabled_title
            isIncorrectUsernameOrPassword() -> // Incorrect username or password
            if (AppManager.isTv()) AppStrings.username_password_incorrect_label else AppStrings.auth_failure_header
            else -> // Generic
                AppStrings.no_alert_title
        }
    }

    companion object {
        const val AUTH = "AUTH"
        const val TAG = "Login DiagnosticCode"
        val httpFourHundredErrors = 400..499
        val httpFourFiveHundredErrors = 400..599

        private fun isValidIDMError(idmErrorCode: String): Boolean {
            // "IDAM" does not contain "IDM", so both substrings are needed. The match is
            // case-sensitive and can occur anywhere in the string.
            return idmErrorCode.contains("IDM") || idmErrorCode.contains("IDAM")
        }

        @JvmStatic
        fun getAuxCode(statusCode: Int, errorCode: String): Int {
            // errorType stays null, so only the status and the code string decide the result.
            val alertGenerator = MobiAuthErrorAlertGenerator((AppManager.component as RestClientComponent).clientDictionary, statusCode, errorCode)
            return alertGenerator.createAuxCode()
        }

        @JvmStatic
        fun getFormattedMessage(statusCode: Int, errorCode: String, defaultMessage: Int): String {
            val dictionary = (AppManager.component as RestClientComponent).clientDictionary
            val string = dictionary.getString(defaultMessage)
            val alertGenerator = MobiAuthErrorAlertGenerator(dictionary, statusCode, errorCode)
            return alertGenerator.formatWithCode(string)
        }

        @JvmStatic
        fun shouldShowDiagnosticMessage(idmErrorCode: String, statusCode: Int): Boolean {
            /*
             * Known IDM/IDAM codes are always shown; any other code containing "IDM" or "IDAM"
             * is shown only for 4xx and 5xx responses.
             */
            return "IDM4010" == idmErrorCode ||
                    "IDM4011" == idmErrorCode ||
                    "IDAM4011" == idmErrorCode ||
                    "IDM4013" == idmErrorCode ||
                    "IDM4012" == idmErrorCode ||
                    "IDAM4013" == idmErrorCode ||
                    isValidIDMError(idmErrorCode) && statusCode in httpFourFiveHundredErrors
        }
    }
}
