package app.di

import functions.UnaryFunction

/**
 * A fun interface, so a lambda can be passed as a UnaryFunction.
 */
fun interface Mapper<P, R> : UnaryFunction<P,R>
