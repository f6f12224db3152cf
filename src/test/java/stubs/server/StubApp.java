package stubs.server;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.symerex.client.rest.MobiRestSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the manifest's Application (in a test marked {@code @LazyApplication(ON)}) with its base-URL setting
 * pointing at a fresh backend stand-in (restarted from its data files), as the start command does, with the device
 * online and location allowed.
 */
public final class StubApp {
    private StubApp() { }

    /** The port of the first start: the app's graph is built once a process and keeps the base URL it read then. */
    private static int port;

    public static Application start() {
        StubServer.stop();
        String base = StubServer.start(port);
        port = java.net.URI.create(base).getPort();
        String pkg = "com.symerex.client.connect.mobile";
        try {
            Path dir = RuntimeEnvironment.getTempDirectory().getBasePath().resolve(pkg + "-dataDir/shared_prefs");
            Files.createDirectories(dir);
            String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n    <string name=\""
                    + MobiRestSettings.BASE_URL_PREFERENCE + "\">" + base + "</string>\n</map>\n";
            Files.write(dir.resolve(pkg + "_preferences.xml"), xml.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // The user has allowed location (the start's and the login sequence's permission step then asks nothing).
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        return app;
    }
}
