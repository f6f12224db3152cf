package com.symerex.client.connect.tv;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ListRow;

import app.home.HomeFragment;

import com.symerex.client.connect.tv.presenters.DraweeCardView;
import com.symerex.client.rest.MobiRestSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TV start as a user meets it: TVMainActivity opens the home screen (HomeFragment, the root screen of its
 * screen stack), whose browse rows are the stand-in's home tile list, each row titled and holding cards, and the
 * first card has the focus.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
public class TvHomeBrowseTest {

    @Test
    public void theHomeRowsComeFromTheTileListAndACardHasTheFocus() throws Exception {
        // The base-URL setting is read when the Application starts, so it is written before.
        String pkg = "com.symerex.client.connect.mobile";
        Path prefs = RuntimeEnvironment.getTempDirectory().getBasePath().resolve(pkg + "-dataDir/shared_prefs");
        Files.createDirectories(prefs);
        Files.write(prefs.resolve(pkg + "_preferences.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map><string name=\""
                + MobiRestSettings.BASE_URL_PREFERENCE + "\">" + StubServer.start() + "</string></map>\n").getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        // Online: the start-up's network check waits for a validated internet connection.
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        shadowOf(Looper.getMainLooper()).idle();

        TVMainActivity activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        HomeFragment home = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        assertNotNull("the screen stack starts at the home screen", home);
        // The tile list pages arrive on worker threads and are posted to the main looper.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && home.rowsAdapter.size() < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("the five carousels of the home screen, over two pages", 5, home.rowsAdapter.size());
        ListRow onNow = (ListRow) home.rowsAdapter.get(0);
        assertEquals("On Now", onNow.getHeaderItem().getName());
        assertTrue("programs on now are cards of the first row", onNow.getAdapter().size() > 1);
        assertEquals("Continue Watching", ((ListRow) home.rowsAdapter.get(1)).getHeaderItem().getName());
        View focus = activity.getWindow().getDecorView().findFocus();
        assertTrue("a card has the focus: " + focus, focus instanceof DraweeCardView);
        assertEquals(app, activity.getApplication());
    }
}
