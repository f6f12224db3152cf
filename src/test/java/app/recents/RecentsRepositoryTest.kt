/*
 * Checks RecentsRepository against a real ObjectBox store built in each test under its own name.
 * recent builds a RecentsItem around a RecentsListItem with a ref id, a type, a creation time and
 * a fixed stream position of 120, plus the updated flag. The tests cover saving and listing per
 * profile, lookup by profile and ref id, and a query on the repository's box with a profile
 * condition and a ref type filter.
 */
package app.recents

import app.content3.RecentsItem
import app.query.QueryConditions
import com.symerex.client.personalization.objectbox.RecentsData_
import com.symerex.client.rest.data.RecentsListItem
import io.objectbox.BoxStoreBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The per-profile recents store: one entry per ref id, newest first, looked up by profile and ref id. */
class RecentsRepositoryTest {

    private fun recent(refId: String, createdAt: Long, updated: Boolean = false, type: String = "vod") = RecentsItem(
        RecentsListItem().apply {
            ref_id = refId
            ref_type = type
            creation_time = createdAt
            current_stream_position = "120"
        }
    ).apply { this.updated = updated }

    @Test
    fun savingAgainReplacesTheEntryAndListsComeNewestFirst() {
        // Each test uses its own store name, which keeps its saved rows apart from the other
        // tests.
        val repository = RecentsRepository(BoxStoreBuilder().name("recents-test").build())
        repository.saveRecent("p1", recent("movie-1", 100L))
        repository.saveRecent("p1", recent("movie-2", 300L, updated = true))
        repository.saveRecent("p2", recent("movie-3", 200L))
        // The same ref id saved for another profile replaces the first profile's entry.
        repository.saveRecent("p2", recent("movie-1", 400L))

        assertEquals(listOf("movie-2"), repository.getRecentItems("p1").map { it.item.ref_id })
        val p2 = repository.getRecentItems("p2")
        // p2's list is ordered by creation time, 400 before 200, and the replaced entry carries
        // its new creation time.
        assertEquals(listOf("movie-1", "movie-3"), p2.map { it.item.ref_id })
        assertEquals("120", p2[0].item.current_stream_position)
        // The updated flag set on the RecentsItem survives the save and the reload.
        assertTrue(repository.getRecentItems("p1")[0].updated)
        // An unknown profile gives an empty list, not null.
        assertTrue(repository.getRecentItems("nobody").isEmpty())
    }

    @Test
    fun findByIdUsesTheProfileAndRefIdOfEachCall() {
        val repository = RecentsRepository(BoxStoreBuilder().name("recents-find").build())
        repository.saveRecent("p1", recent("movie-1", 100L))
        repository.saveRecent("p2", recent("movie-2", 200L))

        assertEquals("movie-1", repository.findRecentById("p1", "movie-1")!!.item.ref_id)
        assertEquals("movie-2", repository.findRecentById("p2", "movie-2")!!.item.ref_id)
        // A ref id stored under another profile is not found, so both keys must match.
        assertNull(repository.findRecentById("p1", "movie-2"))
    }

    @Test
    fun typeFilterKeepsOnlyTheWantedRefTypesOfTheProfile() {
        // As the recents query reads them (RecentsQuery.filters): the profile's rows, then only the ref types asked for.
        val repository = RecentsRepository(BoxStoreBuilder().name("recents-filter").build())
        repository.saveRecent("p1", recent("movie-1", 100L))
        repository.saveRecent("p1", recent("ch-2", 200L, type = "channel"))
        repository.saveRecent("p2", recent("movie-3", 300L))
        val builder = repository.recentsBox.query()
        QueryConditions.equal(builder, RecentsData_.profile_id, "p1")
        builder.filter(RecentsIdFilter(listOf("vod", "program")))

        // The profile condition drops movie-3, and the type filter drops the channel entry.
        assertEquals(listOf("movie-1"), builder.build().find().map { it.ref_id })
    }
}
