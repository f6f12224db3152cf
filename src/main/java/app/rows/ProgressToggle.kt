package app.rows

/**
 * A screen that shows and hides its own loading indicator (PlaybackBaseFragment toggles its
 * loading view).
 */
interface ProgressToggle {
    fun showProgress()

    fun hideProgress()
}
