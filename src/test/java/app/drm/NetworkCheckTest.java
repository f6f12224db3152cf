/*
 * Runs NetworkCheck against a series of active networks set on Robolectric's shadow
 * ConnectivityManager and checks which ones it reports as available. passesOn installs the
 * network, builds a fresh check and blocks on the first value of checkAvailable. network builds a
 * NetworkInfo whose coarse state matches its detailed state. The one test collects five results in
 * order, so a single assertion shows the whole pattern.
 */
package app.drm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The playback chain's network check: connected on anything better than 2G. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkCheckTest {

    /**
     * Each call replaces the shadow's active network before the check is built, so every case sees
     * only the network it passes; null leaves no active network at all.
     */
    private static boolean passesOn(NetworkInfo network) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        NetworkCheck check = new NetworkCheck(context);
        return check.checkAvailable().blockingSingle();
    }

    private static NetworkInfo network(NetworkInfo.DetailedState state, int type, int subtype) {
        // Only a CONNECTED detailed state maps to State.CONNECTED and every other state becomes
        // DISCONNECTED; the availability flag is always true, so the state alone sets the
        // connection.
        return ShadowNetworkInfo.newInstance(state, type, subtype, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void playbackNeedsAConnectionBetterThan2G() {
        NetworkInfo.DetailedState on = NetworkInfo.DetailedState.CONNECTED;
        List<Boolean> results = Arrays.asList(
                passesOn(network(on, ConnectivityManager.TYPE_WIFI, 0)),
                passesOn(network(on, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)),
                passesOn(network(on, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE)),
                passesOn(network(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0)),
                passesOn(null));
        // Wi-Fi and LTE pass. EDGE fails although it is connected, and a disconnected Wi-Fi and a
        // missing network both fail.
        assertEquals(Arrays.asList(true, true, false, false, false), results);
    }
}
