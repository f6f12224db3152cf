/*
 * Serves one of two roles, chosen by the constructor, and section and pendingItems hold different
 * types in each role. With a carousel and a callback it is a Consumer: accept stores the list in
 * the carousel and passes the carousel and batchSize to the callback. With a RecordingCursorFilter
 * it is a PagedIterator that fills batches from the cursor. Calling a method of the other role
 * fails with ClassCastException.
 */
package app.pcd.tv

import io.reactivex.rxjava3.functions.BiConsumer as Action
import io.reactivex.rxjava3.functions.Consumer as Consumer2
import paging.PagedIterator
import paging.RecordingCursorFilter
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.rest.data.Recording

/**
 * Either stores a loaded list into a carousel and reports it to a callback,
 * or pages through an iterator in batches of a fixed size.
 */
class PcdBatchRefresher : Consumer2<Any>, PagedIterator<Recording> {

    /**
     * section holds a PCDCarouselData or a RecordingCursorFilter, and pendingItems holds a
     * callback or a buffer list, depending on the constructor.
     */
    val section: Any?
    var pendingItems: Any?
    val batchSize: Int

    constructor(
        section: PCDCarouselData,
        callback: Action<PCDCarouselData, Int>,
        batchSize: Int
    ) {
        this.section = section
        this.pendingItems = callback
        this.batchSize = batchSize
    }

    // Constructor with iterator
    constructor(
        iterator: RecordingCursorFilter,
        limit: Int
    ) {
        this.section = iterator
        this.batchSize = limit
        this.pendingItems = ArrayList<Any?>()
    }

    override fun hasNext(): Boolean {
        return (pendingItems as List<*>).isNotEmpty()
                || (section as RecordingCursorFilter).source?.hasNext() == true
    }

    @Suppress("UNCHECKED_CAST")
    override fun accept(data: Any) {
        data as List<*>
        (section as PCDCarouselData).contentDataList = data as List<ContentData>
        (pendingItems as Action<PCDCarouselData, Int>).accept(
            section,
            batchSize
        )

        AppLogger.instance().logInfo(
            "PCDCarouselRefresher",
            "Loaded data count {}",
            data.size
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun next(): List<Recording> {
        val combined = pendingItems as MutableList<Any?>

        // Example with batchSize 10: 4 are buffered and the cursor returns 8, so 12 are gathered;
        // 10 are returned and 2 stay buffered.
        while (combined.size < batchSize
            && (section as RecordingCursorFilter).source?.hasNext() == true
        ) {
            combined.addAll((section as RecordingCursorFilter).next())
        }

        // Keep the overflow for the next call
        if (combined.size > batchSize) {
            pendingItems = combined.subList(batchSize, combined.size)
            return combined.take(batchSize) as List<Recording>
        }

        // An exact or short batch empties the buffer; with an exhausted cursor and an empty buffer
        // the result is an empty list.
        pendingItems = ArrayList<Any?>()
        return combined as List<Recording>
    }
}
