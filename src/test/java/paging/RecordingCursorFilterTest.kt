package paging

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The recordings list filter reads source pages until a page of accepted entities is full. */
class RecordingCursorFilterTest {

    private fun source(vararg pages: List<String>) = object : PagedIterator<String> {
        var index = 0
        override fun hasNext() = index < pages.size
        override fun next() = pages[index++]
    }

    private fun onlyUpperCase(pageSize: Int, from: PagedIterator<String>?) = object : RecordingCursorFilter(pageSize, from) {
        override fun accept(entity: Any) = (entity as String).uppercase() == entity
    }

    @Test
    fun readsFurtherSourcePagesUntilThePageIsFull() {
        val filter = onlyUpperCase(2, source(listOf("A", "b"), listOf("c"), listOf("D", "E"), listOf("F")))
        assertEquals(listOf("A", "D", "E"), filter.next())
        assertEquals(listOf("F"), filter.next())
        assertFalse(filter.hasNext())
    }

    @Test
    fun aMissingSourceHasNoPages() {
        val filter = onlyUpperCase(2, null)
        assertFalse(filter.hasNext())
        assertEquals(emptyList<Any>(), filter.next())
    }
}
