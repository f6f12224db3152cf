package com.symerex.client.connect.tv;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.media.tv.TvContract;
import android.net.Uri;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.LoginStatus;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.BaseCursor;

import stubs.server.StubApp;
import stubs.server.StubServer;

/**
 * Watch Next (tv.android.WatchNextController) from the TV start: the TV main screen registers the controller on
 * the login; signing out from the settings removes this app's programs from the system's Watch Next row. Its own JVM:
 * the main screen registers the controller once a process (TvControllerFragment.lifecycleBound).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchNextJobsAppTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The system's Watch Next rows as its provider answers the controller's query (_id, internal provider id, browsable). */
    private static final class WatchNextRows extends BaseCursor {
        private final Object[][] rows;
        private int at = -1;

        WatchNextRows(Object[]... rows) { this.rows = rows; }

        @Override public boolean moveToFirst() { at = 0; return rows.length > 0; }
        @Override public boolean moveToNext() { return ++at < rows.length; }
        @Override public long getLong(int column) { return ((Number) rows[at][column]).longValue(); }
        @Override public int getInt(int column) { return ((Number) rows[at][column]).intValue(); }
        @Override public String getString(int column) { return String.valueOf(rows[at][column]); }
        @Override public void close() { }
    }

    /** Settings -> Sign Out -> OK: the app's Watch Next programs, the hidden one too, are deleted from the provider. */
    @Test
    public void withTheSettingsSignOutTheAppsWatchNextProgramsAreDeleted() {
        StubApp.loadClientConfig(StubApp.start());
        TVMainActivity activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        org.robolectric.shadows.ShadowContentResolver provider = org.robolectric.Shadows.shadowOf(activity.getContentResolver());
        provider.setCursor(TvContract.WatchNextPrograms.CONTENT_URI, new WatchNextRows(new Object[] {7L, "program_p-1003", 1}, new Object[] {9L, "vod_v-602", 0}));
        TvShellJobsAppTest.await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        TvShellJobsAppTest.signIn(activity, "Alex");
        TvShellJobsAppTest.closeTheStartsAlerts(activity);
        TvShellJobsAppTest.centerOnSettingsRow(activity, settings -> settings.findViewById(com.symerex.client.connect.tv.R.id.logout));
        TvShellJobsAppTest.await("the sign-out question", () -> TvShellJobsAppTest.shownAlert() != null);
        assertEquals("nothing deleted while signed in", List.of(), provider.getDeletedUris());
        TvShellJobsAppTest.shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TvShellJobsAppTest.await("the app's Watch Next programs deleted", () -> provider.getDeletedUris().size() == 2);
        assertEquals(List.of(Uri.parse("content://android.media.tv/watch_next_program/7"), Uri.parse("content://android.media.tv/watch_next_program/9")),
                provider.getDeletedUris());
    }
}
