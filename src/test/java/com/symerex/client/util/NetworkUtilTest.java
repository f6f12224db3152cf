/*
 * Uses Robolectric's ConnectivityManager shadow to install an active NetworkInfo of a chosen type,
 * subtype and connection state, then reads it back through NetworkUtil. Each connect call replaces
 * the previous active network, so the checks that follow see only that one.
 */
package com.symerex.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** How NetworkUtil names the network in use, and when it counts the device offline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void connect(int type, int subtype, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The fourth argument marks the network available even when it is disconnected, so the
        // offline result below comes from the connection state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    @Test
    public void namesTheNetworkInUse() {
        connect(ConnectivityManager.TYPE_WIFI, 0, true);
        assertEquals(NetworkType.WIFI, NetworkUtil.getNetworkInfo(context).type);
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        NetworkUtil.NetworkInfo lte = NetworkUtil.getNetworkInfo(context);
        // The subtype decides the generation on TYPE_MOBILE: LTE is named 4g here and EDGE maps to
        // _2G below.
        assertEquals("4g", lte.toString());
        assertEquals(NetworkUtil.ConnectionType.CELLULAR, lte.networkType);
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true);
        assertEquals(NetworkType._2G, NetworkUtil.getNetworkType(context));
    }

    @Test
    public void offlineWithoutConnectionOrContext() {
        connect(ConnectivityManager.TYPE_WIFI, 0, false);
        assertTrue(NetworkUtil.isOffline(context));
        assertEquals(NetworkType.NONE, NetworkUtil.getNetworkType(context));
        // A null context yields false rather than an exception.
        assertFalse(NetworkUtil.isNetworkAvailable(null));
        assertFalse(NetworkUtil.isAirplaneModeOn(context));
        // Airplane mode reads as off until the global setting is written as 1.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertTrue(NetworkUtil.isAirplaneModeOn(context));
    }
}
