package app.aggregator.tiles

import com.symerex.client.connect.core.datasources.ContentData

/**
 * One row of an aggregator page (home, networks): its title, its tile id [key], the query that
 * loads more of it, the items it holds and the template it is drawn with ("full_bleed",
 * "button_horizontal", "poster_horizontal", ...). TileMapper builds one per aggregator tile; the
 * section pages (SectionsBaseFragment, SectionFragment) show one row per section.
 */
class TileSection(
    @JvmField var title: String?,
    @JvmField val key: String,
    @JvmField val query: String?,
    @JvmField var items: List<ContentData?>?,
    @JvmField val templateId: String,
) {
    /** The aggregator tile's own id; [key] may come from its "tile_id" metadata instead. */
    @JvmField
    var aggregatorId: String? = null

    @JvmField
    var showTitle = false

    @JvmField
    var showCallToAction = false

    /** Whether the row turns its items by itself (the tile's "auto_rotate" metadata). */
    @JvmField
    var autoRotate = false

    /** The label of the row's action button, when it has one. */
    @JvmField
    var actionLabel: String? = null

    @JvmField
    var description: String? = null

    /** Whether the row is shown on the network page (SectionsBaseFragment sets it for its full-bleed rows there). */
    @JvmField
    var networkPage = false

    fun hasItems(): Boolean = !items.isNullOrEmpty()

    /** The phone's recording rows name the title switch showHeader. */
    var showHeader: Boolean
        get() = showTitle
        set(value) {
            showTitle = value
        }

    /** The phone's recording rows name the call-to-action ("view all") switch showFooter. */
    var showFooter: Boolean
        get() = showCallToAction
        set(value) {
            showCallToAction = value
        }

    /** The phone's recording rows name the action button's label actionText. */
    var actionText: String?
        get() = actionLabel
        set(value) {
            actionLabel = value
        }

    /** The page the row's call to action opens (a module page with the row's data source id). */
    @JvmField
    var intent: android.content.Intent? = null

    /** The TV's section rows (dispatch3 TaskDispatcher.createRow) read the template as layoutType. */
    val layoutType: String
        get() = templateId

    /** On the TV the call to action is a trailing "See More" tile (showMoreTile). */
    val showMoreTile: Boolean
        get() = showCallToAction
}
