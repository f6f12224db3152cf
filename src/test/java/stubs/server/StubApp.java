package stubs.server;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.symerex.client.connect.core.sequencer.task.SequencerTask;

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
 * pointing at a fresh backend stand-in (restarted from its data files), as the start command does, and with the device
 * online.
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
        return app;
    }

    /** Runs a start-up task as its sequence does and waits (at most 10 s) for it to complete; its error fails. */
    public static void run(SequencerTask task) {
        Object[] outcome = new Object[1];
        task.setListener(new SequencerTask.Listener() {
            @Override public void onCompleted() { outcome[0] = Boolean.TRUE; }
            @Override public void onError(Throwable ex) { outcome[0] = ex; }
        });
        task.execute();
        for (int i = 0; i < 400 && outcome[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
        if (outcome[0] instanceof Throwable) throw new AssertionError(task.getClass().getSimpleName() + " failed", (Throwable) outcome[0]);
        if (outcome[0] == null) throw new AssertionError(task.getClass().getSimpleName() + " did not complete");
    }

    public static void pause() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
