package app.errors2

import retrofit2.HttpException
import com.symerex.client.rest.MobiErrorException
import java.util.Locale

class RequestTag(val baseName: String) {
    var errorCode: String
    @JvmField
    var sequence: Int = -1
    var httpStatus: Int = -1
    var nonce: Long = -1
    var slot: Int = -1

    init {
        this.errorCode = ""
    }

    /**
     * Parts are appended in a fixed order. A field still at -1, or an empty errorCode, is skipped.
     * For example, baseName "req" with sequence 7 and httpStatus 404 gives "req-007-404" before
     * it is wrapped in parentheses.
     */
    fun buildKey(): String {
        var result = baseName

        if (sequence != -1)
            // %03d pads to at least three digits: 7 becomes "-007", while 1234 stays "-1234".
            result += String.format("-%03d", sequence)

        if (httpStatus != -1)
            result += "-" + httpStatus

        if (slot != -1)
            result += "-[$slot]"

        if (nonce != -1L)
            result += String.format("-0x%x", nonce)

        if (errorCode.isNotEmpty()) {
            result += "-[" + errorCode.uppercase(Locale.ROOT) + "]"
        }

        return if (result.isNotEmpty())
            "($result)"
        else result

    }

    /**
     * Only HttpException and MobiErrorException update the tag. Any other throwable leaves every
     * field as it was.
     */
    fun recordError(error: Throwable) {
        when (error) {
            is HttpException -> httpStatus = error.code()

            is MobiErrorException -> {
                httpStatus = error.getHttpErrorCode()
                errorCode = error.getErrorCode()
            }
        }
    }

    /** The key, in the call form the Java error builders use. */
    fun toCode(): String = buildKey()

    /** The tag's key, under the name the error-code builders' callers use (the same as [buildKey]). */
    fun build(): String = buildKey()

    /** The tag's number ([sequence]), under the name the page loaders set it by. */
    var code: Int
        get() = sequence
        set(value) {
            sequence = value
        }

    /** Same as [recordError]: the failure's HTTP status and error code go into the tag. */
    fun setCause(error: Throwable) = recordError(error)
}
