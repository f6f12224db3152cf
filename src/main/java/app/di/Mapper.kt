package app.di

/**
 * A fun interface, so a lambda can be passed as a one-argument Kotlin function.
 */
fun interface Mapper<P, R> : (P) -> R
