package app.screens

/**
 * Implemented by PlaybackBaseFragment, which leaves title to its subclasses.
 */
interface UiLoadingToggle {
    val title: String
}
