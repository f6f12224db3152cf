/*
 * Builds an error alert from an ErrorType through ErrorAlert's builder.
 */
package app.error

import alert.ErrorAlert
import com.symerex.client.connect.core.ui.alert.ErrorType

class ErrorTypeException(errorType: ErrorType) : ErrorAlert.ErrorAlertBuilder(errorType)
