package com.symerex.client.connect.tv.search;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.connect.tv.TVMainActivity;
import com.symerex.client.connect.tv.TvShellJobsAppTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubApp;
import stubs.server.StubServer;

/**
 * The TV's global search (P12): the system asks the manifest's GlobalSearchContentProvider for suggestions through
 * the ContentResolver, on a thread of its own, and gets the guide's matching titles as suggestion rows (title, deep link).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlobalSearchJobsAppTest {

    @After
    public void tearDown() {
        StubServer.stop();
        alert.AlertDialogBase.manager.getQueuedAlerts().clear();
    }

    /** From the TV start signed in, the search-suggest URI with the query "harbor" gives the stand-in's Harbor Tonight series and airing, each with its deep link. */
    @Test
    public void fromTheTvStartTheSearchSuggestUriListsTheMatchingTitles() {
        StubApp.loadClientConfig(StubApp.start());
        TVMainActivity activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        TvShellJobsAppTest.await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        TvShellJobsAppTest.signIn(activity, "Alex");

        Uri uri = Uri.parse("content://" + activity.getPackageName() + "/search/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // the system queries from a binder thread; the provider collects its searches on the main thread meanwhile
        CompletableFuture<List<String[]>> rows = CompletableFuture.supplyAsync(() -> {
            List<String[]> found = new ArrayList<>();
            try (Cursor cursor = activity.getContentResolver().query(uri, null, " ?", new String[] {"harbor"}, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    found.add(new String[] {
                            cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)),
                            cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA))});
                }
            }
            return found;
        });
        TvShellJobsAppTest.await("the provider's suggestions", rows::isDone);
        // the series (the TV search, its details reloaded) and its airing on in the search window (the episodes search)
        List<String> links = new ArrayList<>();
        for (String[] row : rows.join()) {
            assertEquals(row[1], "Harbor Tonight", row[0]);
            links.add(row[1].replaceAll("\\?.*", ""));
        }
        Collections.sort(links);
        assertEquals(List.of("symerexconnect://app/content/program/p-1003", "symerexconnect://app/series/s-harbor"), links);
    }
}
