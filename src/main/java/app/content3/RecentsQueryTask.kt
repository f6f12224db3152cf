/*
 * Builds and runs an ObjectBox query for one profile's recents on a Callable, then maps each
 * matching RecentsData to a RecentsItem. The profile id and the box come from the
 * RecentsRepositoryImpl passed as holder. ids, extra and flag narrow the rows by id lists and
 * completion state. The results are returned as a list in creation_time order.
 */
package app.content3

import app.query.QueryConditions
import app.recents.RecentsIdFilter
import app.recents.RecentsRepository
import app.stats.CombinedIdFilter
import com.facebook.cache.common.CacheKey
import com.facebook.imagepipeline.cache.BufferedDiskCache
import com.symerex.client.personalization.objectbox.RecentsData
import com.symerex.client.personalization.objectbox.RecentsData_
import com.symerex.client.util.StringUtils
import java.io.Serializable
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Kind 0 runs a recents query on holder. Nothing in the app makes any other kind (the shrinker
 * merged Fresco's own disk-cache read task here), so any other kind throws.
 */
class RecentsQueryTask(
    val holder: Any?,
    val ids: Serializable?,
    val extra: Any?,
    val flag: Any?,
    val kind: Int
): Callable<Any?> {

    override fun call(): Any? {
        when (kind) {

            0 -> {
                // For kind 0, holder must be a RecentsRepositoryImpl, or this cast throws
                // ClassCastException.
                val cache = (holder as RecentsRepositoryImpl)
                val userId = cache.userId
                with (cache.cache) {
                    val builder = recentsBox.query()

                    // Begin building request for ObjectBox
                    builder.order(RecentsData_.creation_time, 1)
                    val itemIds = StringUtils.split(extra as String?)
                    // ids must be a non-null String, or the cast throws, while extra may be null
                    // and is passed to split as is.
                    val wantedIds = StringUtils.split(ids as String)

                    QueryConditions.equal(builder, RecentsData_.profile_id, userId)

                    // flag works as a tri-state: null leaves completion unfiltered, and true or
                    // false keeps only rows whose completed field matches it.
                    val justClassified = flag as Boolean?
                    if (justClassified != null) {
                        builder.equal(RecentsData_.completed, justClassified)
                    }

                    // When extra yields item ids, CombinedIdFilter mode 2 gets both id lists;
                    // otherwise only wantedIds restrict the rows.
                    if (StringUtils.isNotEmpty(itemIds)) {
                        builder.filter(CombinedIdFilter(2, itemIds, wantedIds))
                    }
                    else {
                        builder.filter(RecentsIdFilter(wantedIds))
                    }

                    // Convert each RecentsData into a recents item
                    val result = ArrayList<RecentsItem>()
                    // find() runs the built query once, and the copied list keeps the
                    // creation_time order set on the builder.
                    for (item in builder.build().find() as List<RecentsData>) {
                        result.add(RecentsRepository.toRecentItem(item))
                    }

                    return result
                }
            }

            else -> {
                // Only kind 0 is handled, so any other kind fails when call runs, not when the
                // task is constructed.
                throw IllegalStateException("RecentsQueryTask has no kind $kind")
            }
        }
    }
}
