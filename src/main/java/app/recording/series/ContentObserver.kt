package app.recording.series

import androidx.lifecycle.Observer
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.models.LoadingStatus
import com.symerex.client.connect.core.recording.ManageRecordingsViewModel.ScheduledData
import app.epg.ProfileDataStore
import app.tv.filter.RowPresenterWrapper
import androidx.leanback.widget.ListRow

/**
 * The TV recordings screen's observers of its view model, by kind: 0 the recorded movies after a
 * light refresh (allContent: the movies row of the recorded tab is rebuilt in place, so watched
 * marks and removals show without moving focus), 1 the loading state (the progress overlay shows
 * while loading; once done the empty message is brought up to date), 2 the scheduled recordings
 * (the scheduled tab reloads while it is selected).
 */
class ContentObserver(
    val owner: ManageRecordingsFragment2, val kind: Int
) : Observer<Any?> {

    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val movies = o as List<ContentData>? ?: return
                val rows = owner.rowsAdapter ?: return
                if (owner.recordingsPresenter.selectedTab != 1) {
                    return
                }
                val movieTitle = owner.strings.resolveString(2132018033)
                for (index in 1 until rows.size()) {
                    val row = rows.get(index) as? ListRow ?: continue
                    if (movieTitle.equals(row.headerItem?.name, ignoreCase = true)) {
                        if (movies.isEmpty()) {
                            rows.removeItems(index, 1)
                            owner.updateEmptyState()
                        } else {
                            val header = ProfileDataStore(movieTitle, 0)
                            header.listener = movieTitle
                            rows.replace(index, RowPresenterWrapper(header, owner.createRow(movies)))
                        }
                        return
                    }
                }
            }
            1 -> {
                val status = o as LoadingStatus?
                owner.setOverlayVisible(status == LoadingStatus.LOADING)
                if (status != null && status != LoadingStatus.LOADING && owner.rowsAdapter != null) {
                    owner.updateEmptyState()
                }
            }
            else -> {
                o as ScheduledData? ?: return
                if (owner.recordingsPresenter.selectedTab == 2) {
                    owner.loadTab(2)
                }
            }
        }
    }
}
