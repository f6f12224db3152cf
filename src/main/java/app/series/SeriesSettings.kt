package app.series

import app.content3.RecentsRepository
import com.symerex.client.connect.core.AppManager

/**
 * What the profile holds about a series page's episodes: the watch history the phone series row
 * (app.ui.handlers.RecordingRowPresenter, its only reader) checks before offering the latest
 * episode.
 */
class SeriesSettings {
    /** The profile's watch history (AppManager.watchHistory). */
    val recents: RecentsRepository
        get() = AppManager.watchHistory()

    /**
     * The episodes the profile has taken to the end, as the TV series row's play-next button
     * (app.tv.details.SeriesDetailsPresenter, its only user) asks for finished downloads: the app
     * keeps nothing offline, so its record of a finished episode is the watch history.
     */
    val downloads: Downloads
        get() = Downloads(recents)

    class Downloads(private val recents: RecentsRepository) {
        /** The episode's entry ([RecentsRepository.find]); null when the profile has none. */
        fun findDownload(id: String) = recents.find(id)
    }
}
