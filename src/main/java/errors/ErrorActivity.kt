package errors

/**
 * A screen that shows a blocking error and closes once the error is dismissed.
 */
interface ErrorActivity {
    fun finish()
}
