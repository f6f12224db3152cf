package com.symerex.client.connect.core.util

/**
 * The outcome of a load: a value, or one of the states without one.
 */
sealed class Result2<out T> {

    data class Success<out T>(@JvmField val value: T) : Result2<T>()

    /** Loaded, and there was nothing. */
    object Empty : Result2<Nothing>()

    /** Nothing asked for yet. */
    object Idle : Result2<Nothing>()

    /** Not loaded (yet). */
    object NotLoaded : Result2<Nothing>()

    /** The load failed. */
    object Failure : Result2<Nothing>()

    /** The load ended in an error. */
    object Error : Result2<Nothing>()
}
