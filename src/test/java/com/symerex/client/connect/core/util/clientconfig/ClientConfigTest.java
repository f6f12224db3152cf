/*
 * Exercises ClientConfig's typed getters, its change stream, ImmutableMap.of and
 * ConfigMerger.merge. It uses a subclass whose load does nothing, so values are either put
 * straight into the config map or applied as a load would. The getters are expected to coerce
 * text, numbers and org.json values, and to return false, 0, an empty string or empty JSON for a
 * missing key. Each apply emits on the config subject, which observeChanges is expected to turn
 * into a changed or unchanged flag per load.
 */
package com.symerex.client.connect.core.util.clientconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.symerex.client.connect.core.util.ImmutableMap;

import io.reactivex.rxjava3.observers.TestObserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Typed reads of the client config, its change notices, and the replacement maps built for its texts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClientConfigTest {

    /** Applies the given values as a load would. */
    static final class Config extends ClientConfig {
        /**
         * Does nothing, so no test fetches anything and all values come from the test itself.
         */
        @Override
        public void load(Context context, Callback callback) {
        }

        /**
         * The map is replaced before emitting, so observers see the new values. It is copied into
         * a HashMap, so later puts do not touch the caller's map.
         */
        void apply(Map<String, Object> values) {
            setConfigMap(new HashMap<>(values));
            getConfigSubject().onNext(this);
        }
    }

    @Test
    public void readsTypedValuesFromTextNumbersAndJson() throws Exception {
        Config config = new Config();
        config.getConfigMap().put("flag", "TRUE");
        config.getConfigMap().put("poll", "15");
        config.getConfigMap().put("ratio", 1.5);
        config.getConfigMap().put("menu", new JSONObject("{\"start_time\": 10}"));
        config.getConfigMap().put("genres", new JSONArray("[{\"id\": \"a\"}, 3, {\"id\": \"b\"}]"));
        // The text "TRUE" reads as enabled. "15" parses to 15. The double 1.5 truncates to the int
        // 1.
        assertTrue(config.isEnabled("flag"));
        assertEquals(15L, config.getLong("poll"));
        assertEquals(1, config.getInt("ratio"));
        assertEquals(10L, config.getJsonObject("menu").getLong("start_time"));
        // The array holds three items, but the bare number 3 is skipped, leaving two maps; "b" is
        // at index 1.
        assertEquals(2, config.getMapList("genres").size());
        assertEquals("b", config.getMapList("genres").get(1).get("id"));
        config.getConfigMap().put("order", new JSONArray("[\"16:9\", 4, null]"));
        // The number 4 comes back as the text "4", and the JSON null is dropped.
        assertEquals(java.util.Arrays.asList("16:9", "4"), config.getStringList("order"));
        // A key whose value is not an array gives an empty list.
        assertEquals(0, config.getStringList("poll").size());
        // missing keys read as false, 0, "" and empty JSON
        assertFalse(config.getBoolean("nope"));
        assertEquals(0.0, config.getDouble("nope"), 0.0);
        assertEquals("", config.getString("nope"));
        assertEquals(0, config.getJsonArray("nope").length());
    }

    @Test
    public void tellsWhetherAnAppliedConfigChanged() {
        Config config = new Config();
        TestObserver<Boolean> changes = config.observeChanges().test();
        config.apply(ImmutableMap.of("a", 1, "b", 2));
        config.apply(ImmutableMap.of("b", 2, "a", 1));
        config.apply(ImmutableMap.of("a", 1, "b", 3));
        // The first apply differs from the empty map, so it reports true. The second holds the
        // same entries in another order, so it reports false and order does not count. The third
        // changes b, so it reports true.
        changes.assertValues(true, false, true);
    }

    @Test
    public void replacementMaps() {
        // one entry: value first, then its placeholder; longer forms keep key, value order
        assertEquals("Title", ImmutableMap.of("Title", "{SERIES_TITLE}").get("{SERIES_TITLE}"));
        assertEquals("[{A}, {B}, {C}]",
                ImmutableMap.of("{A}", "1", "{B}", "2", "{C}", "3").keySet().toString());
        try {
            // A repeated key is expected to throw IllegalArgumentException instead of overwriting.
            ImmutableMap.of("{A}", "1", "{A}", "2");
            throw new AssertionError("duplicate key accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void mergeLaysFetchedJsonOverTheShippedValuesWithPlainTypes() throws Exception {
        Map<String, Object> values = new HashMap<>();
        values.put("poll", 5);
        values.put("kept", "shipped");
        ConfigMerger.merge(values, new JSONObject("{\"poll\": 3000000000, \"code\": \"1\", \"menu\": {\"on\": true}, \"ids\": [1, 2]}"));
        // 3000000000 exceeds the int range, so it arrives as a Long and overwrites the shipped 5.
        assertEquals(3000000000L, values.get("poll"));
        assertEquals("shipped", values.get("kept"));
        assertEquals("1", values.get("code"));
        // A nested JSON object becomes a Map and a JSON array becomes a List, both with plain
        // boxed values.
        assertEquals(true, ((Map<?, ?>) values.get("menu")).get("on"));
        assertEquals(java.util.Arrays.asList(1, 2), values.get("ids"));
    }

    /** A typed config entry (e.g. the thumbnail sizes) is read as its class; a missing one names the key. */
    public static final class Sizes {
        /**
         * Filled from the JSON field of the same name.
         */
        int width;
    }

    @Test
    public void requiredObjectEntryIsReadAsItsTypeAndMissingOneFails() throws Exception {
        Config config = new Config();
        config.getConfigMap().put("thumbnail_request_sizes", new JSONObject("{\"width\": 320}"));
        assertEquals(320, config.getConfig(Sizes.class, "thumbnail_request_sizes").width);
        try {
            // A missing entry throws IllegalStateException whose message names the key.
            config.getConfig(Sizes.class, "inlineplayer_config");
            throw new AssertionError("missing entry read");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("inlineplayer_config"));
        }
    }
}
