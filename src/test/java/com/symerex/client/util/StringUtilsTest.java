/*
 * Pins down the null and blank handling of the StringUtils helpers. isEmpty counts a single space
 * as not empty, while hasText needs a non-whitespace character. The join and split helpers drop
 * null or blank items instead of failing on them.
 */
package com.symerex.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Emptiness, joining, splitting and formatting rules of StringUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringUtilsTest {

    @Test
    public void emptinessAndText() {
        assertTrue(StringUtils.isEmpty((String) null));
        assertFalse(StringUtils.isEmpty(" "));
        assertFalse(StringUtils.hasText(" \t"));
        assertTrue(StringUtils.hasText(" a "));
        assertFalse(StringUtils.hasItems(Collections.emptyList()));
        assertTrue(StringUtils.allNotNull("a", 1));
        assertFalse(StringUtils.allNotNull("a", null));
        // allTrue takes a null among its arguments as false rather than throwing.
        assertFalse(StringUtils.allTrue(true, null));
        assertTrue(StringUtils.anyTrue(false, true));
    }

    @Test
    public void joinsAndSplits() {
        // The one-argument join uses a comma and skips nulls.
        assertEquals("a,b", StringUtils.join(Arrays.asList("a", null, "b")));
        assertEquals("a | b", StringUtils.join(" | ", Arrays.asList("a", "b")));
        // accessibility texts: blank parts left out, the others trimmed and spaced
        assertEquals("Title Top series", StringUtils.join("Title ", "", null, "Top series"));
        // split trims each piece and drops empty ones, including the one after the trailing comma,
        // and a null input gives an empty list.
        assertEquals(Arrays.asList("a", "b"), StringUtils.split(" a, ,b ,"));
        assertTrue(StringUtils.split(null).isEmpty());
        assertEquals("a,b,c", StringUtils.sortAndJoin(Arrays.asList("c", "a", null, "b")));
    }

    @Test
    public void formatsAndChecks() {
        // Each {} takes the next argument in order, and arguments beyond the placeholders are
        // appended after a space, as the second call with no placeholder shows.
        assertEquals("x=1 y=2 extra", StringUtils.format("x={} y={}", "1", "2", "extra"));
        assertEquals("Title content", StringUtils.format("Title", "content"));
        // Each byte becomes two uppercase hex digits, read as unsigned, so (byte) 0xFF prints FF.
        assertEquals("00FF7F", StringUtils.encode(new byte[] {0, (byte) 0xFF, 0x7F}));
        assertTrue(StringUtils.isValidNumber("0123"));
        assertFalse(StringUtils.isValidNumber("12a"));
        assertTrue(StringUtils.isValidUrl("https://example.com/a?b=c"));
        assertFalse(StringUtils.isValidUrl("not a url"));
    }
}
