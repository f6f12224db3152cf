package pagedata

import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports a failed page load of [presenter] to its [ContentPresenter.listener] (kind 0, the only
 * kind created: SeriesEpisodeDetailsActivity.initializePage, when playback starts at once, is its
 * only user), as [ContentPresenter.load] does for the other path.
 */
class ContentLoadListenerHelper(private val presenter: ContentPresenter, private val kind: Int) : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        when (kind) {
            0 -> presenter.listener?.showError(error)
            else -> throw IllegalStateException("Unknown kind $kind")
        }
    }
}
