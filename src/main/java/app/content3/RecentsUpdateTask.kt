/*
 * Runs as an RxJava Action. For each item to save, it appends that item's cached list item to
 * updatedResults. It then hands the whole save list, wrapped as RecentsItem, to the repository's
 * executor together with the profile id.
 */
package app.content3

import app.recents.MultiTaskRunnable
import com.symerex.client.rest.data.RecentsListItem
import io.reactivex.rxjava3.functions.Action
import java.util.ArrayList

/**
 * Collects the cached items of the recents to be saved and hands the update to the recents store.
 */
class RecentsUpdateTask(
        @JvmField val mCache: RecentsRepositoryImpl,
        @JvmField val updatedResults: ArrayList<RecentsListItem>,
        @JvmField val resultsToBeSaved: ArrayList<RecentsListItem>,
        @JvmField val mProfileId: String) : Action {

    override fun run() {
        val results2 = ArrayList<RecentsListItem>()
        var cachedItem: RecentsItem?
        for (item in resultsToBeSaved) {
            cachedItem = mCache.getItem(item.ref_id)
            val cachedListItem = cachedItem?.item
            // Items missing from the cache, or cached without a list item, are skipped.
            if (null != cachedListItem) {
                results2.add(cachedListItem)
            }
        }

        // updatedResults is changed in place, so the caller's list sees the additions.
        updatedResults.addAll(results2)
        val store = mCache
        store.executor.execute(MultiTaskRunnable(resultsToBeSaved.map { RecentsItem(it) }, store.cache, mProfileId, 0))
    }
}
