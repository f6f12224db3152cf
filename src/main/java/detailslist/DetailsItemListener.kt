package detailslist

/**
 * The phone's details page as its list reports to it: an action on a row, e.g. 4 = show the full
 * description of the item, 5 = play the page's item.
 */
interface DetailsItemListener {
    fun onItemAction(position: Int, obj: Any?)
}
