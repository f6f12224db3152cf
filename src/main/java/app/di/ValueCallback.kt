package app.di

/**
 * A fun interface, so a lambda can be passed as a no-argument Kotlin function.
 */
fun interface ValueCallback<T> : () -> T
