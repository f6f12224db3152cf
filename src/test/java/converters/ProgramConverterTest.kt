package converters

import org.junit.Assert.assertEquals
import org.junit.Test

/** The EPG database keeps list columns (channelIds, category, genreList) as one comma-separated string. */
class ProgramConverterTest {

    @Test
    fun aStoredListIsSplitAtTheCommas() {
        assertEquals(listOf("101", "102", "205"), ProgramConverter.fromStorage("101,102,205"))
    }

    @Test
    fun aNullOrEmptyColumnIsAnEmptyList() {
        assertEquals(emptyList<String>(), ProgramConverter.fromStorage(null))
        assertEquals(emptyList<String>(), ProgramConverter.fromStorage(""))
    }
}
