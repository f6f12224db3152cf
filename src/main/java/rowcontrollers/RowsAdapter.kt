package rowcontrollers

/** Tells the page's list ([onChanged]) that its row controllers changed. CallbackDispatcher kind 13 is its only user. */
class RowsAdapter(private val onChanged: () -> Unit) {
    fun notifyRowsChanged() {
        onChanged()
    }
}
