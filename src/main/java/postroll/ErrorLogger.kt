package postroll

/**
 * Every Throwable passed in is dropped, and nothing is rethrown.
 */
object ErrorLogger : D9.g_2<Throwable> {

    override fun accept(it: Throwable) {
        // errors are ignored
    }
}
