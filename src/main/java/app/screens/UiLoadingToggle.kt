package app.screens

/**
 * Implemented by PlaybackBaseFragment, which leaves the title to its subclasses.
 */
interface UiLoadingToggle {
    fun getTitle(): String
}
