package com.symerex.client.connect.core.util

/**
 * The result of a lookup that may find nothing: [Success] with the value found, or the one
 * [Empty] result (e.g. no next channel in the direction of a channel change).
 */
sealed class OptionalResult {

    class Empty private constructor() : OptionalResult() {
        companion object {
            @JvmField
            val instance = Empty()
        }
    }

    class Success(val value: Any?) : OptionalResult()
}
