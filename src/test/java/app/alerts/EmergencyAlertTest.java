/*
 * Checks two parts of emergency alerts: the alert list fetched for a county code through the EAS
 * interface, and AlertFileDownloader, which fetches an alert's audio with an OkHttp client into a
 * cache directory. The audio tests run a small JDK HttpServer on the loopback address, so the
 * downloader makes real HTTP requests. Each test stops its own server in finally, and the stub
 * backend is stopped once after the class.
 */
package app.alerts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.symerex.client.connect.core.eas.rest.Alert;
import com.symerex.client.connect.core.eas.rest.AlertsResponse;
import com.symerex.client.connect.core.eas.rest.EAS;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import stubs.server.StubRest;
import stubs.server.StubServer;

/** Emergency alerts: the alerts in force come from the alerts service, and an alert's audio is downloaded before it plays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmergencyAlertTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @AfterClass
    public static void tearDown() {
        // Runs once after all tests and stops the stub backend that the alert-list test talks to.
        StubServer.stop();
    }

    @Test
    public void theAlertsInForceForTheProfilesCountyComeFromTheAlertsService() {
        EAS eas = StubRest.fresh(EAS.class);
        // blockingGet turns the Single into a plain value, so the assertions run synchronously;
        // the stub backend answers this county code with one alert.
        AlertsResponse response = eas.getAlerts("036061").blockingGet();
        assertEquals(1, response.total);
        Alert alert = response.alerts.get(0);
        assertEquals("eas-1", alert.alert_id);
        assertTrue(alert.alert_message.startsWith("Severe thunderstorm warning"));
        // Another county has no alert in force.
        assertEquals(0, eas.getAlerts("999999").blockingGet().total);
    }

    /** A server on the loopback address answering /alert.wav with the body, anything else with 404. */
    private static HttpServer audioServer(byte[] body) throws IOException {
        // Port 0 lets the system pick a free port, which url reads back later; a backlog of 0
        // takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/alert.wav");
            // A length of -1 tells HttpServer that no body follows, so the 404 answer carries
            // none; the 200 answer declares exactly body.length bytes.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Ends the exchange in both branches; a 404 never opens the body stream, so this is
            // its only close.
            exchange.close();
        });
        server.start();
        return server;
    }

    private static URL url(HttpServer server, String path) throws IOException {
        // Builds the address from the host and port the server is bound to, so the test follows
        // whichever port was chosen.
        return new URL("http", server.getAddress().getHostString(), server.getAddress().getPort(), path);
    }

    @Test
    public void theAlertAudioIsSavedInTheCacheAndAMissingFileGivesNone() throws Exception {
        byte[] audio = new byte[3000];
        for (int i = 0; i < audio.length; i++) {
            // The cast wraps around every 256 bytes, so the 3000 bytes are not all alike and a
            // truncated or shuffled copy fails the array comparison.
            audio[i] = (byte) i;
        }
        HttpServer server = audioServer(audio);
        try {
            OkHttpClientHolder client = new OkHttpClientHolder(new OkHttpClient());
            File cache = new File(folder.getRoot(), "alerts");
            File file = new AlertFileDownloader(client, cache, url(server, "/alert.wav")).call();
            // The saved file is named EAS_ALERT.wav inside the cache, whatever the URL's file
            // name. The alerts directory did not exist before the call, so the downloader creates
            // it.
            assertEquals(new File(cache, "EAS_ALERT.wav"), file);
            assertArrayEquals(audio, Files.readAllBytes(file.toPath()));

            // The server answers 404 for this path, and the downloader returns null instead of
            // throwing.
            assertNull(new AlertFileDownloader(client, cache, url(server, "/gone.wav")).call());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aCacheThatCannotBeMadeFailsTheDownload() throws Exception {
        // A plain file stands where the cache's parent should be, so the alerts directory under it
        // cannot be created.
        File blocker = folder.newFile("not-a-dir");
        Files.write(blocker.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        HttpServer server = audioServer(new byte[1]);
        try {
            new AlertFileDownloader(new OkHttpClientHolder(new OkHttpClient()), new File(blocker, "alerts"), url(server, "/alert.wav")).call();
            fail("expected an IOException");
        } catch (IOException expected) {
            assertEquals("Could not make destination directory!", expected.getMessage());
        } finally {
            server.stop(0);
        }
    }
}
