package app.guide

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** Chaining styles in id order (as AppUtils.collectItems does): earlier styles win, later ones only fill gaps. */
class StyleTest {

    @Test
    fun chainKeepsEarlierValuesAndFillsMissingOnes() {
        val bold = Style().apply { attributes["fontWeight"] = "bold"; attributes["color"] = "red" }
        val italic = Style().apply { attributes["fontStyle"] = "italic"; attributes["color"] = "blue" }

        val chained = Style().chain(bold).chain(italic)

        assertEquals("red", chained.attributes["color"])
        assertEquals("bold", chained.attributes["fontWeight"])
        assertEquals("italic", chained.attributes["fontStyle"])
        // An unknown id chains nothing and returns the same style.
        assertSame(chained, chained.chain(null))
        assertEquals(3, chained.attributes.size)
    }
}
