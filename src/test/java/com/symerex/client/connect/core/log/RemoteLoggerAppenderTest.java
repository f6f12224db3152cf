/*
 * Drives the remote logger appender with hand-built log4j events and checks which lines land in
 * the remote logger's pending batch and which reach an HTTP upload. Both tests share static state:
 * the remote config, the upload URL and the pending buffer. Setup therefore flushes and clears the
 * URL, and teardown clears both config and URL. Lines pass through an upload thread, so each test
 * polls with short sleeps until the expected lines show up instead of reading once.
 */
package com.symerex.client.connect.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager;
import com.symerex.client.rest.data.remotelogging.RemoteLoggingConfigData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Log lines reach the remote logger only at or above the configured level and outside the exclusions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteLoggerAppenderTest {

    private final RemoteLoggerAppender appender = new RemoteLoggerAppender();

    @Before
    public void clear() {
        // Runs before each test so lines and an upload URL left by an earlier test don't carry
        // into this one.
        RetaPersistor.forceFlush();
        RemoteLogger.uploadUrl = null;
    }

    @After
    public void reset() {
        // Otherwise the static config and URL would leak into later tests in the same JVM.
        RemoteLoggingManager.setRemoteLogConfig(null);
        RemoteLogger.uploadUrl = null;
    }

    private void log(String category, Level level, String message) {
        // The event names the log4j Logger class as caller and the category as logger name, and
        // carries no throwable.
        appender.doAppend(new LoggingEvent(Logger.class.getName(), Logger.getLogger(category), level, message, null));
    }

    private List<String> pendingLines() {
        // Flushing first lets lines still held by the upload thread count. Each line becomes
        // category/level/message, with the message cut at its first " thread - ", so "stall thread
        // - main" compares as "stall".
        RetaPersistor.forceFlush();
        List<String> lines = new ArrayList<>();
        for (JSONObject line : RemoteLogger.pendingLogs()) {
            lines.add(line.optString("category") + "/" + line.optString("level") + "/" + line.optString("message").split(" thread - ")[0]);
        }
        return lines;
    }

    @Test
    public void linesBelowTheConfiguredLevelOrExcludedAreNotSent() throws Exception {
        // Lines already pending from earlier work are counted, so only the ones this test adds are
        // compared.
        int before = RemoteLogger.pendingLogs().size();
        RemoteLoggingConfigData config = new RemoteLoggingConfigData();
        config.setLog_level(RemoteLoggingConfigData.LogLevel.info);
        // The exclusion is lowercase while the category below is EpgLoader, so matching has to
        // ignore case for that ERROR line to be dropped.
        config.setExclusion_list(Collections.singleton("epgloader"));
        RemoteLoggingManager.setRemoteLogConfig(config);

        // With the threshold at info, DEBUG is dropped and WARN and ERROR pass. The excluded
        // category is dropped even at ERROR, which leaves two lines.
        log("Player", Level.DEBUG, "buffer low");
        log("Player", Level.WARN, "stall");
        log("EpgLoader", Level.ERROR, "lineup failed");
        log("Player", Level.ERROR, "decoder");

        // The upload thread may hold the newest lines for a moment before it buffers them.
        List<String> lines = pendingLines();
        // Polls at most 100 times at 20 ms each, about two seconds, before asserting on whatever
        // arrived.
        for (int tries = 0; lines.size() - before < 2 && tries < 100; tries++) {
            Thread.sleep(20);
            lines = pendingLines();
        }
        // Each line is handed to the upload thread on its own, so the two may arrive in either order.
        List<String> sent = new ArrayList<>(lines.subList(before, lines.size()));
        Collections.sort(sent);
        // WARN is recorded with the level name warning; sorted, error comes before warning.
        assertEquals(List.of("Player/error/decoder", "Player/warning/stall"), sent);
    }

    @Test
    public void withoutConfigTheDefaultExclusionsApplyAndFlushPostsTheBatch() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        server.createContext("/logs", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                bodies.add(out.toString(StandardCharsets.UTF_8));
            }
            // Status 204 with length -1 answers with no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            // No config is set here, so the defaults apply. ServerClock is excluded by default and
            // DEBUG passes, so only the Player line may be uploaded.
            log("ServerClock", Level.ERROR, "drift");
            log("Player", Level.DEBUG, "buffer low");
            // The URL is set only after both lines are queued, so the flush below is what posts
            // them.
            RemoteLogger.uploadUrl = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/logs";
            RetaPersistor.forceFlush();
            // The upload thread may hold or send part of the lines itself: flush until nothing is left.
            for (int tries = 0; (bodies.isEmpty() || !RemoteLogger.pendingLogs().isEmpty()) && tries < 100; tries++) {
                Thread.sleep(20);
                RetaPersistor.forceFlush();
            }

            assertTrue(!bodies.isEmpty());
            // Only the newest body is parsed, and the Player line is expected to be its last
            // entry.
            JSONArray sent = new JSONArray(bodies.get(bodies.size() - 1));
            JSONObject last = sent.getJSONObject(sent.length() - 1);
            assertEquals("Player", last.getString("category"));
            assertEquals("debug", last.getString("level"));
            assertTrue(String.join("", bodies).indexOf("ServerClock") < 0);
            assertTrue("an uploaded batch is dropped", RemoteLogger.pendingLogs().isEmpty());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
