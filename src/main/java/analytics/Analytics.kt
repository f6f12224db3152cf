package analytics

import app.errors2.RequestTag

/**
 * The error codes that alerts show and analytics report.
 */
object Analytics {

    /**
     * The code of [error] under [prefix]: the prefix, [auxCode] as its sequence, then the HTTP
     * status and error code the error carries, e.g. "(AUTH-012-401-[INVALID_GRANT])".
     */
    @JvmStatic
    fun formatErrorCode(error: Throwable, prefix: String, auxCode: Int): String {
        val tag = RequestTag(prefix)
        tag.sequence = auxCode
        tag.recordError(error)
        return tag.buildKey()
    }
}
