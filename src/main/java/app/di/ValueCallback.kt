package app.di

import functions.NullaryFunction

/**
 * A fun interface, so a lambda can be passed as a NullaryFunction.
 */
fun interface ValueCallback<T> : NullaryFunction<T>
