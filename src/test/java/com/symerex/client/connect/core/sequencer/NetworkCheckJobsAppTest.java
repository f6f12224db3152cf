package com.symerex.client.connect.core.sequencer;

import android.app.AlertDialog;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.start.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.server.StubApp;
import stubs.server.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start's first step, the network check (NetworkCheck), on a device whose network is connected but does not reach
 * the internet (not validated): in a class of its own, so that no other start in the JVM leaves an alert or a network
 * state behind.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NetworkCheckJobsAppTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static AlertDialog alertShown() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Runs the main looper (and lets the background work go on) until {@code done}, at most 30 s. */
    private static <T> T await(java.util.function.Supplier<T> done) {
        T value = done.get();
        for (int i = 0; i < 1200 && (value == null || Boolean.FALSE.equals(value)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            StubApp.pause();
            value = done.get();
        }
        return value;
    }

    /** Without internet the start stops at the network error; once the network reaches the internet, its Retry lets the start go on to the tabs. */
    @Test
    public void withoutInternetTheStartShowsTheNetworkErrorAndItsRetryGoesOn() {
        Application app = StubApp.start();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities noInternet = ShadowNetworkCapabilities.newInstance();
        shadowOf(noInternet).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(noInternet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);   // connected, not validated
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), noInternet);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog error = await(NetworkCheckJobsAppTest::alertShown);
        assertNotNull("the network error shows", error);
        assertFalse(main.ready);

        StartApp.online(app);
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("the start goes on to the tabs", await(() -> main.ready));
    }
}
