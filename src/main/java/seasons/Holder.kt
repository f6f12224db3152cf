package seasons

/**
 * A season tab's holder; [host] is the screen that shows the seasons, null once the holder is
 * unbound. ClickActionListener kind 6 (a season tab's click) is its only user.
 */
class Holder(@JvmField var host: Host?) {

    /** The screen whose season selector the tab drives. */
    interface Host {
        val seasonSelector: Selector
    }

    /** The selected season number; [onSelected] hears each new selection. */
    class Selector(private val onSelected: (String?) -> Unit) {
        var selected: String? = null
            private set

        fun reset() {
            selected = null
        }

        fun select(seasonNumber: String?) {
            selected = seasonNumber
            onSelected(seasonNumber)
        }
    }
}
