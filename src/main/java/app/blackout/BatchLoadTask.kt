package app.blackout

import com.symerex.client.connect.core.datasources.BaseRecordingDataSource
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/**
 * Turns one loaded page of a list into its items. Kind 1 (a recording list's movies page): the
 * list has more while its cursor has more pages, and the page's recordings come out as content in
 * start-time order, as [BaseRecordingDataSource.loadRecordings] gives them.
 */
class BatchLoadTask(private val owner: Any, private val kind: Int) : Function<Any, ObservableSource<ContentData>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(page: Any): ObservableSource<ContentData> = when (kind) {
        1 -> {
            val source = owner as BaseRecordingDataSource
            source.hasMore = source.recordingCursor?.hasMorePages() ?: false
            BaseRecordingDataSource.sortedRecordings(page as List<Recording>)
        }
        else -> throw IllegalArgumentException("BatchLoadTask kind $kind has no page")
    }
}
