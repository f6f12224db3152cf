/*
 * Notified by FilterModel only when the active rating or genre changes.
 */
package filter

interface FilterListener {
    fun onRatingChanged(filter: Filter)
    fun onGenreChanged(filter: Filter)
}
