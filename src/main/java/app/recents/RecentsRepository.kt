/*
 * Stores and reads a profile's recently watched items in ObjectBox, converting between the
 * RecentsListItem held by a RecentsItem and the RecentsData entity. saveRecent replaces any stored
 * record with the same ref_id with a fresh entity built in buildRecentsData. Reads go through
 * queryRecentsData or the prebuilt searchByIdQuery, and each result comes back through
 * toRecentItem. searchByIdQuery is built once in init and reused, with its two parameters set on
 * each lookup.
 */
package app.recents

import app.content3.RecentsItem
import app.query.QueryConditions
import com.symerex.client.personalization.objectbox.RecentsData
import com.symerex.client.personalization.objectbox.RecentsData_
import com.symerex.client.personalization.objectbox.SearchRecentsData
import com.symerex.client.rest.data.RecentsListItem
import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.exception.DbMaxReadersExceededException
import io.objectbox.query.Query
import io.objectbox.query.QueryBuilder
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class RecentsRepository(
    val boxStore: BoxStore
) {
    @JvmField
    val searchRecentsBox: Box<SearchRecentsData>
    /**
     * Prebuilt in init over profile_id and series_id, and restricted to four ref_type values.
     */
    val recentsQuery: @kotlin.jvm.JvmSuppressWildcards Query<RecentsData>
    val logger: Logger = LoggerFactory.getLogger(RecentsRepository::class.java)
    /**
     * Initialized at its declaration, which comes before the init block; Kotlin runs initializers
     * in text order, so init can build queries on it. Moving it below init would leave it null
     * there.
     */
    @JvmField
    val recentsBox: Box<RecentsData> = boxStore.boxFor(RecentsData::class.java)
    val searchByIdQuery: @kotlin.jvm.JvmSuppressWildcards Query<RecentsData>

    fun saveRecent(profileId: String, recentsItem: RecentsItem) {
        // Deletion filters on ref_id alone, so a record with this ref_id is removed whatever
        // profile stored it, and duplicates collapse to the one put below.
        recentsBox.query().run {
            QueryConditions.equal(this, RecentsData_.ref_id, recentsItem.item.ref_id)
            build().remove()
        }
        recentsBox.put(
            buildRecentsData(
                recentsItem.item,
                profileId,
                recentsItem.updated
            )
        )
    }

    /**
     * Results are sorted by creation_time descending, so the newest come first; a profile with no
     * records gives an empty list.
     */
    fun queryRecentsData(profileID: String): List<RecentsData> {
        return recentsBox.query().run {
            QueryConditions.equal(this, RecentsData_.profile_id, profileID)
            order(RecentsData_.creation_time, QueryBuilder.DESCENDING)
            build()
        }.find()
    }

    /**
     * Returns null both when no record matches and when ObjectBox refuses another reader; any
     * other exception propagates.
     */
    fun findRecentById(profileID: String, refId: String): RecentsItem? {
        return try {
            searchByIdQuery.let { q ->
                val profileProperty = RecentsData_.profile_id
                // Parameters are addressed by property, so each call targets one condition.
                q.setParameter(profileProperty, profileID)
                val refProperty = RecentsData_.ref_id
                q.setParameter(refProperty, refId)
                (q.findFirst())?.let {
                    toRecentItem(it)
                }
            }
        } catch (e: DbMaxReadersExceededException) {
            // The log line joins the exception message with the boxStore.diagnose() output; a null
            // message appears as the text null.
            logger.error(
                listOf(
                    "searchByIdQuery failed : ",
                    e.message,
                    ":",
                    boxStore.diagnose()
                ).joinToString("")
            )
            return null
        }
    }

    /**
     * The values given at build time only define the conditions; findRecentById replaces them
     * through setParameter before every findFirst.
     */
    init {
        searchRecentsBox = boxStore.boxFor(SearchRecentsData::class.java)
        searchByIdQuery = recentsBox.query().run {
            QueryConditions.equal(this, RecentsData_.profile_id, "")
            QueryConditions.equal(this, RecentsData_.ref_id, "")
            build()
        }
        recentsQuery = recentsBox.query().run {
            QueryConditions.equal(this, RecentsData_.profile_id, "")
            QueryConditions.equal(this, RecentsData_.series_id, "")
            // Keeps only records whose ref_type is one of these four values.
            `in`(RecentsData_.ref_type, arrayOf("recording", "program", "vod", "shared_ref"))
            build()
        }
    }

    /**
     * Wraps each RecentsData returned by queryRecentsData, so the list keeps its newest-first
     * order.
     */
    fun getRecentItems(str: String): ArrayList<RecentsItem> {
        return arrayListOf<RecentsItem>().apply {
            for (data in queryRecentsData(str)) this.add(toRecentItem(data))
        }
    }

    private fun buildRecentsData(
        recentsListItem: RecentsListItem,
        profileId: String,
        WasUpdated: Boolean
    ): RecentsData {
        // Id 0 lets ObjectBox assign a new id on put, so each save inserts a new entity.
        // creation_time is converted with toLong(), and the updated flag comes from the caller
        // rather than from the list item.
        return RecentsData(
            0L,
            recentsListItem.ref_id,
            recentsListItem.ref_type,
            recentsListItem.duration,
            recentsListItem.current_stream_position,
            recentsListItem.creation_time.toLong(),
            WasUpdated,
            recentsListItem.completed,
            recentsListItem.category,
            recentsListItem.em_format,
            recentsListItem.percent_completed,
            profileId,
            recentsListItem.lineup,
            recentsListItem.ottProvider,
            recentsListItem.series_id,
            recentsListItem.shared_ref_id
        )
    }

    companion object {
        fun toRecentItem(recentsData: RecentsData): RecentsItem {
            var recentsListItem = RecentsListItem().apply {
                ref_id = recentsData.ref_id
                ref_type = recentsData.ref_type
                current_stream_position = recentsData.current_stream_position
                duration = recentsData.duration
                creation_time = recentsData.creation_time
                completed = recentsData.completed
                category = recentsData.category
                em_format = recentsData.em_format
                percent_completed = recentsData.percent_completed
                lineup = recentsData.lineup
                ottProvider = recentsData.ottProvider
                series_id = recentsData.series_id
                shared_ref_id = recentsData.shared_ref_id
            }
            // updated is only ever set to true here; a stored false leaves whatever default
            // RecentsItem gives it.
            return RecentsItem(recentsListItem).apply { if (recentsData.updated) updated = true }
        }
    }

    /** Stores recentsItem for profileId (the recents mapper's name for [saveRecent]). */
    fun putRecent(profileId: String, recentsItem: RecentsItem) = saveRecent(profileId, recentsItem)
}
