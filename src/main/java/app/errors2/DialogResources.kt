/*
 * Holds the resource ids and code that one error dialog shows.
 */
package app.errors2

interface DialogResources {
    val message: Int
    val title: Int
    val positiveButton: Int
    val negativeButton: Int
    val code: String
}
