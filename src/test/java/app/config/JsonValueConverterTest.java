/*
 * Checks JsonValueConverter.parseFileContent, which reads a stored config's JSON text into a Map
 * of plain Java values.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How a stored client config file turns back into plain values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonValueConverterTest {

    @Test
    public void numbersTakeTheNarrowestTypeAndQuotedValuesStayText() {
        Map<String, Object> config = JsonValueConverter.parseFileContent(
                "{\"session_minutes\":7,\"max_bytes\":3000000000,\"ratio\":1.5,"
                        + "\"support_single_pass_auth\":true,\"version\":\"1\"}");

        // 7 comes back as an Integer, while 3000000000 exceeds Integer.MAX_VALUE (2147483647) and
        // comes back as a Long; assertEquals tells them apart because an Integer never equals a
        // Long.
        assertEquals(7, config.get("session_minutes"));
        assertEquals(3000000000L, config.get("max_bytes"));
        assertEquals(1.5, config.get("ratio"));
        assertEquals(true, config.get("support_single_pass_auth"));
        // The quoted "1" stays a String instead of becoming a number.
        assertEquals("1", config.get("version"));
        // The keys come back in the order the file lists them.
        assertEquals(Arrays.asList("session_minutes", "max_bytes", "ratio", "support_single_pass_auth", "version"),
                Arrays.asList(config.keySet().toArray()));
    }

    @Test
    public void objectsAndArraysBecomeMapsAndLists() {
        Map<String, Object> config = JsonValueConverter.parseFileContent(
                "{\"sizes\":{\"T\":100,\"M\":[300,\"wide\"]},\"missing\":null}");

        // A nested object comes back as a LinkedHashMap, or this cast throws.
        LinkedHashMap<?, ?> sizes = (LinkedHashMap<?, ?>) config.get("sizes");
        assertEquals(100, sizes.get("T"));
        assertEquals(Arrays.asList(300, "wide"), sizes.get("M"));
        // A JSON null comes back as the text "null", not as a Java null.
        assertEquals("null", config.get("missing"));
    }
}
