package errors

import app.errors2.RequestTag

/** The diagnostic codes the error dialogs show, built as [RequestTag] keys. */
object ErrorCodes {
    /**
     * The code of a failed step: [prefix] with its [sequence] number and what [error] tells of the
     * request (HTTP status, backend error code), e.g. "(DLI-003-500)".
     */
    @JvmStatic
    fun create(sequence: Int, prefix: String, error: Throwable): String {
        val tag = RequestTag(prefix)
        tag.sequence = sequence
        tag.recordError(error)
        return tag.buildKey()
    }
}
