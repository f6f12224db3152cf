/*
 * Carries an IOException's message and cause plus a nullable diagnostic code, appended to its
 * toString text.
 */
package com.symerex.client.rest.diagcodes

import java.io.IOException

class ExtendedIOException(message: String?, cause: Throwable?, override val diagnosticCode: Int?) : IOException(message, cause), DiagnosticCodeProvider {
    override fun toString(): String {
        return super.toString() + " - diagnostic code: $diagnosticCode"
    }
}
