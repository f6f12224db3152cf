package functions

/** Makes a new value on each call. */
fun interface Producer {
    operator fun invoke(): Any
}
