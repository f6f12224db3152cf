package errorcodes

import retrofit2.HttpException

/**
 * An error code to show with an alert: the area prefix and the backend's diagnostic code, e.g.
 * "NET-1004"; without a diagnostic code, the HTTP status of the failed request when there is one.
 */
class ErrorCodeBuilder(private val prefix: String) {

    var diagnosticCode: Int = 0

    private var throwable: Throwable? = null

    fun setThrowable(throwable: Throwable?) {
        this.throwable = throwable
    }

    fun build(): String {
        val code = if (diagnosticCode != 0) diagnosticCode else (throwable as? HttpException)?.code() ?: 0
        return "$prefix-$code"
    }
}
