package rows

/**
 * A [ContentRow] with its header texts: [subtitle], [description] and the [moreLink] of a "see
 * all" action (empty when none). CallbackDispatcher kind 13 is its only user.
 */
class ContentListRow(
    title: String?,
    @JvmField val subtitle: String?,
    @JvmField val description: String?,
    items: List<Any?>?,
    @JvmField val moreLink: String?
) : ContentRow(title, items)
