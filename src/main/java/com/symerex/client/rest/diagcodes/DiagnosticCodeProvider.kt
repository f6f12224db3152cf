package com.symerex.client.rest.diagcodes

/**
 * An error that carries the diagnostic code of the API call that failed (null when the call's
 * method has no code).
 */
interface DiagnosticCodeProvider {
    val diagnosticCode: Int?
}
