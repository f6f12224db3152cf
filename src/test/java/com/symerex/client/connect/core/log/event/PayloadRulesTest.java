/*
 * Checks three small rules of analytics logging. Payload parts serialize under snake_case keys,
 * the JSON helper keeps value types, nulls and key order, and the remote level threshold moves
 * with the configured level. The threshold test sets static config, so the config is cleared after
 * each test.
 */
package com.symerex.client.connect.core.log.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo;
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager;
import com.symerex.client.connect.core.util.MiscUtils;
import com.symerex.client.rest.data.remotelogging.RemoteLoggingConfigData;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Analytics payload parts as JSON, the payload's JSON object, and the remote log level threshold. */
public class PayloadRulesTest {

    @After
    public void clearConfig() {
        RemoteLoggingManager.setRemoteLogConfig(null);
    }

    @Test
    public void payloadPartsSerializeUnderTheirKeys() {
        ReferrerInfo screen = new ReferrerInfo();
        screen.ReferrerCategory = "In App";
        screen.ReferrerRowPosition = "3";
        ReferrerInfo shared = new ReferrerInfo();
        // fillWith copies the screen's fields, so the shared copy serializes the same values.
        shared.fillWith(screen);
        String json = shared.toString();
        assertTrue(json, json.contains("\"referrer_category\":\"In App\""));
        assertTrue(json, json.contains("\"referrer_row_position\":\"3\""));
        NavigationInfo navigation = new NavigationInfo();
        navigation.TileName = "News";
        // The reset replaces the tile name with NA rather than leaving News or removing the key.
        navigation.resetNavigationInfo();
        assertTrue(navigation.toString().contains("\"tile_name\":\"NA\""));
    }

    @Test
    public void payloadJsonKeepsNumbersAndNesting() {
        // LinkedHashMap keeps insertion order, which the exact expected string relies on.
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("count", 3);
        values.put("name", "x");
        values.put("ids", Arrays.asList("a", null));
        values.put("gone", null);
        // The number stays unquoted, and the list becomes an array with its null element kept. A
        // null value is written as null instead of being dropped.
        assertEquals("{\"count\":3,\"name\":\"x\",\"ids\":[\"a\",null],\"gone\":null}",
                MiscUtils.toJsonObject(values).toString());
        // maxOf picks the largest of its arguments: of -1, 9 and 4 that is 9.
        assertEquals(9L, MiscUtils.maxOf(-1L, 9L, 4L));
    }

    @Test
    public void remoteLevelThreshold() {
        // without a config, debug and up are sent
        assertFalse(RemoteLoggingManager.isLevelEnabled(RemoteLoggingConfigData.LogLevel.verbose));
        assertTrue(RemoteLoggingManager.isLevelEnabled(RemoteLoggingConfigData.LogLevel.debug));
        RemoteLoggingConfigData config = new RemoteLoggingConfigData();
        config.setLog_level(RemoteLoggingConfigData.LogLevel.warn);
        // Raising the level to warn drops info and keeps error.
        RemoteLoggingManager.setRemoteLogConfig(config);
        assertFalse(RemoteLoggingManager.isLevelEnabled(RemoteLoggingConfigData.LogLevel.info));
        assertTrue(RemoteLoggingManager.isLevelEnabled(RemoteLoggingConfigData.LogLevel.error));
    }
}
