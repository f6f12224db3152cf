package com.symerex.client.connect.core.util

/**
 * The outcome of an image load: the loaded value, or a failure. app.dispatch4.Handlers' BiFunction
 * (its only user) copies a successful bitmap and pairs a failure with none.
 */
sealed class Result<out T> {

    data class Success<out T>(@JvmField val value: T) : Result<T>()

    /** The load failed. */
    object Failure : Result<Nothing>()
}
