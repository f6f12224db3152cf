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
}
