/*
 * Turns a failed login into the string resources, button labels and diagnostic code of an error
 * dialog; the failure is described by an HTTP status, an identity error code and an optional
 * ErrorType. The code is uppercased once on construction, and every getter recomputes its answer
 * from the private is… predicates, so the getters can be read in any order. title and message test
 * those predicates in different orders. The diagnostic code comes from RequestTag, with the aux
 * number from createAuxCode. Companion helpers decide whether a diagnostic is worth showing and
 * build throwaway instances to reuse the aux code and formatting.
 */
package com.symerex.client.connect.core.login

import com.symerex.client.auth.AuthenticationException
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils
import app.errors2.DialogResources
import app.errors2.RequestTag
import java.util.Locale
import app.disk.LocalizedStrings

class MobiAuthErrorAlertGenerator(
    private val dictionary: LocalizedStrings = AppManager.dependencies.getLocalizedStrings(),
    httpCode: Int = -1,
    idmErrorCode: String = "",
    private val errorType: ErrorType? = null
) : DialogResources {

    private val httpCode: Int = httpCode
    /**
     * Uppercasing with Locale.ROOT keeps comparisons against the constants independent of the
     * device locale, so "idm4010" matches IDM4010.
     */
    private var idmErrorCode: String? = idmErrorCode.uppercase(Locale.ROOT)

    enum class ErrorType { SUSPENDED, DISABLED, DOESNT_EXIST, DELETED, LITE_UX_MODE }

    /**
     * @return positive button label
     */
    override val positiveButton: Int get() {
        return R.string.ok
    }

    /**
     * @return negative button label
     */
    override val negativeButton: Int get() {
        // With HSN autologin enabled the dialog always offers Try again, whatever the error.
        return if (isIncorrectUsernameOrPassword() || ClientUtils.isHsnAutologinEnabled()) {
            R.string.try_again
        } else {
            R.string.cancel
        }
    }

    /**
     * @return error alert title
     */
    override val title: Int get() {
        // Suspension is checked before a wrong password here, while message checks the password
        // first; a deleted account gets its own title, but its message falls through to the
        // HTTP-based text.
        return when {
            isAccountSuspended() -> R.string.suspended_login
            isLiteUXMode() -> R.string.lite_ux_mode_error_title
            isAccountDisabled() -> R.string.disabled_login
            isAccountNotExist() -> R.string.nonexist_login
            isAccountedDeleted() -> R.string.deleted_login
            isIncorrectUsernameOrPassword() -> R.string.platform_error_login_invalid_title
            isHSNLoginError() -> R.string.login_failure_alert_title
            else -> R.string.login_failure
        }
    }

    /**
     * @return diagnostic code
     */
    override val code: String get() = RequestTag(AUTH).apply {
        sequence = createAuxCode()
        httpStatus = httpCode
        errorCode = idmErrorCode ?: ""
    }.buildKey()

    /**
     * @return error alert message
     */
    override val message: Int get() {
        // Example: status 404 with code "XYZ" matches no predicate and lies in 400..499, so the
        // message is err_bad_gateway_login; the default status -1 gives err_idm_login.
        return when {
            isIncorrectUsernameOrPassword() -> R.string.platform_error_login_invalid
            isAccountSuspended() -> R.string.err_suspended_login
            isLiteUXMode() -> R.string.lite_ux_mode_error_message
            isAccountDisabled() -> R.string.err_disabled_login
            isAccountNotExist() -> R.string.err_nonexist_login
            isHSNLoginError() -> R.string.login_failure_message_hsn
            else -> when (httpCode) {
                in httpFourHundredErrors -> R.string.err_bad_gateway_login
                else -> R.string.err_idm_login
            }
        }
    }

    /**
     * @return error alert message followed by its diagnostic code
     */
    val messageWithCode: String
        get() {
            AppLogger.logger().debug(
                LOGIN_DIAGNOSTIC_CODE,
                "httpCode: $httpCode errorCode: $idmErrorCode"
            )
            // Resolves the message resource to text through dictionary, then appends a newline and
            // the diagnostic code.
            return formatWithCode(dictionary.resolveString(message))
        }

    fun formatWithCode(message: String): String = "$message\n$code"

    /**
     * Example: code "IDM4011" gives 7 whatever the status, and an unknown code with status 503
     * gives 11; deleted accounts, HSN errors and wrong passwords have no number of their own.
     */
    private fun createAuxCode(): Int {

        // Aux codes: 6 suspended, 7 disabled, 8 does not exist, 10 HTTP 4xx, 11 anything else.
        return when {
            isAccountSuspended() -> 6
            isAccountDisabled() -> 7
            isAccountNotExist() -> 8
            httpCode in httpFourHundredErrors -> 10
            else -> 11
        }
    }

    private fun isAccountSuspended() = idmErrorCode == IDM_4010 || errorType == ErrorType.SUSPENDED

    private fun isAccountDisabled() = idmErrorCode == IDM_4011 || idmErrorCode == IDAM_4011 || errorType == ErrorType.DISABLED

    private fun isAccountNotExist() = idmErrorCode == IDM_4013 || errorType == ErrorType.DOESNT_EXIST

    private fun isAccountedDeleted() = idmErrorCode == IDM_4012 || errorType == ErrorType.DELETED

    private fun isHSNLoginError() = ClientUtils.isHsnAutologinEnabled() &&
            (idmErrorCode == IDM_4002 || idmErrorCode == IDM_4042 || idmErrorCode == IDM_4043)

    private fun isIncorrectUsernameOrPassword() = idmErrorCode == IDAM_4013

    private fun isLiteUXMode() = errorType == ErrorType.LITE_UX_MODE

    companion object {
        private const val LOGIN_DIAGNOSTIC_CODE = "Login DiagnosticCode"
        const val AUTH = "AUTH"
        private const val IDM_4002 = "IDM4002"
        private const val IDM_4010 = "IDM4010"
        private const val IDM_4011 = "IDM4011"
        private const val IDM_4012 = "IDM4012"
        private const val IDM_4013 = "IDM4013"
        private const val IDM_4042 = "IDM4042"
        private const val IDM_4043 = "IDM4043"
        private const val IDAM_4011 = "IDAM4011"
        private const val IDAM_4013 = "IDAM4013"

        private val httpFourHundredErrors = (400..499)
        /**
         * Spans 400..599, since the first value of the 4xx range is 400.
         */
        private val httpFourFiveHundredErrors = (httpFourHundredErrors.first..599)

        private fun isValidIDMError(error: String): Boolean {
            // Case-sensitive, unlike the instance, which uppercases: "IDM4010" passes and
            // "idm4010" does not.
            return error.contains("IDM") || error.contains("IDAM")
        }

        @JvmStatic
        fun shouldShowDiagnosticMessage(idmErrorCode: String, httpCode: Int): Boolean {
            // Example: ("IDAM4013", 503) gives true, and ("IDM4010", 302) gives false.
            return isValidIDMError(idmErrorCode) && httpCode in httpFourFiveHundredErrors
        }

        @JvmStatic
        fun shouldShowDiagnosticMessage(e: AuthenticationException): Boolean {
            return shouldShowDiagnosticMessage(e.errorCode ?: "", e.httpCode)
        }

        @JvmStatic
        fun getAuxCode(httpCode: Int, errorCode: String): Int {
            // Builds an instance only to reuse the predicates behind createAuxCode.
            return MobiAuthErrorAlertGenerator(AppManager.dependencies.getLocalizedStrings(),
                    httpCode, errorCode, null).run {
                createAuxCode()
            }
        }

        /**
         * Formats a caller-chosen message resource rather than the computed message, followed by
         * the diagnostic code built from httpCode and errorCode.
         */
        fun getFormattedMessage(httpCode: Int, errorCode: String, messageId: Int): String {
            val localizedStrings = AppManager.dependencies.getLocalizedStrings()
            return MobiAuthErrorAlertGenerator(localizedStrings, httpCode, errorCode, null).run{
                formatWithCode( localizedStrings.resolveString(messageId) )
            }
        }
    }

}
