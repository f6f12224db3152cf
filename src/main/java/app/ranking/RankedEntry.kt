package app.ranking

/**
 * An entry placed by its [rank] (lower first), with its [name] breaking ties
 * (app.sorting.SortComparator kind 0).
 */
class RankedEntry(val rank: Int, val name: String)
