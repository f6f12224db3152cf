package com.symerex.client.connect.tv.search;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubApp;
import stubs.server.StubServer;

/**
 * The TV's global search: the system asks the manifest's GlobalSearchContentProvider for suggestions through
 * the ContentResolver, on a thread of its own, and gets the guide's matching titles as suggestion rows (title, deep link).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlobalSearchJobsAppTest {

    @After
    public void tearDown() {
        // the app's start-up sequence (a come-back's runs again, with its auto login) ends before the app goes: a login
        // left blocked on the app's login thread (one a process) would hold up the next start's in this JVM
        TvShellJobsAppTest.await("the start-up sequence's end", GlobalSearchJobsAppTest::startedUp);
        StubServer.stop();
        System.clearProperty("stubserver.data");
        alert.AlertDialogBase.manager.getQueuedAlerts().clear();
    }

    /** From the TV start signed in, the search-suggest URI with the query "harbor" gives the stand-in's Harbor Tonight series and airing, each with its deep link. */
    @Test
    public void fromTheTvStartTheSearchSuggestUriListsTheMatchingTitles() throws Exception {
        // the episodes search's window ends at now rounded down to 5 minutes (SearchModel.search): an airing that began
        // on the stand-in's half hour is out of it for that half hour's first 5 minutes; this one began 10 minutes before
        StubApp.dataWithList("programs.json", list -> list.forEach(p -> {
            String id = p.getAsJsonObject().get("program_id").getAsString();
            if ("p-1002".equals(id)) p.getAsJsonObject().addProperty("duration_min", 50);
            if ("p-1003".equals(id)) {
                p.getAsJsonObject().addProperty("start_offset_min", -10);
                p.getAsJsonObject().addProperty("duration_min", 70);
            }
        }));
        StubApp.loadClientConfig(StubApp.start());
        TVMainActivity activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        TvShellJobsAppTest.await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        TvShellJobsAppTest.signIn(activity, "Alex");
        TvShellJobsAppTest.await("the start's end and its guide (the airing's channel, which the episodes row's check reads)", GlobalSearchJobsAppTest::startedUp);

        List<String[]> rows = suggestions(activity, "harbor");
        // the series (the TV search, its details reloaded) and its airing on in the search window (the episodes search)
        List<String> links = new ArrayList<>();
        for (String[] row : rows) {
            assertEquals(row[1], "Harbor Tonight", row[0]);
            links.add(row[1].replaceAll("\\?.*", ""));
        }
        Collections.sort(links);
        assertEquals(List.of("symerexconnect://app/content/program/p-1003", "symerexconnect://app/series/s-harbor"), links);
    }

    /**
     * From the TV start signed in, global search picks the Harbor Tonight series row: the system sends the searchable
     * activity (TVMainActivity, singleTask, already running) the intent it builds from the row (its action and data, the
     * typed query); the TV main screen routes the row's link on resume and the series' details show.
     */
    @Test
    public void pickingTheSeriesRowOpensTheSeriesDetails() {
        StubApp.loadClientConfig(StubApp.start());
        ActivityController<TVMainActivity> launched = Robolectric.buildActivity(TVMainActivity.class).setup();
        TVMainActivity activity = launched.get();
        TvShellJobsAppTest.await("the start's sign-in", () -> AppManager.dependencies.getLoginController().getLoginStatus() == LoginStatus.LoggedIn);
        TvShellJobsAppTest.signIn(activity, "Alex");
        TvShellJobsAppTest.await("the start's end and its guide (the airing's channel, which the episodes row's check reads)", GlobalSearchJobsAppTest::startedUp);

        String[] series = suggestions(activity, "harbor").stream().filter(row -> row[1].contains("/series/")).findFirst().orElseThrow();
        // as SearchManager makes a suggestion's intent: the row's action (else the searchable's, else SEARCH), its data,
        // the user's query, the searchable activity as the component
        Intent picked = new Intent(series[2] != null ? series[2] : Intent.ACTION_SEARCH)
                .setData(Uri.parse(series[1]))
                .putExtra(SearchManager.USER_QUERY, "harbor")
                .setComponent(activity.getComponentName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // the system's search screen covers the TV start, then brings it back to the front with the row's intent
        launched.pause().stop();
        launched.newIntent(picked);
        launched.restart().resume();
        TvShellJobsAppTest.await("the series' details with its name", () -> TvShellJobsAppTest.screen(activity) instanceof app.ondemand.shows.DetailsSeriesEpisodeFragment
                && shows(TvShellJobsAppTest.screen(activity).getView(), "Harbor Tonight"));
        assertEquals("s-harbor", ((app.series.SeriesContent) ((app.details.DetailsFragment) TvShellJobsAppTest.screen(activity)).rowsFragment.getAdapter().get(0)).getContent().id);
    }

    /**
     * Whether the app's start-up sequence (its last run: the start's or a come-back's) has run to its end and the guide
     * it loads holds Harbor News (ch-101), Harbor Tonight's channel: the search keeps an airing only when its channel is
     * in the guide (RecordingUtils.isRecordable).
     */
    private static boolean startedUp() {
        rx.Subscription run = AppManager.appLifecycle.startupSequence.getStartupSubscription();
        return AppManager.appLifecycle.isStartupComplete() && run != null && run.isUnsubscribed()
                && AppManager.dependencies.getEpgChannelManager().getChannel("ch-101") != null;
    }

    /** Whether {@code view} or a view in it is a shown text reading {@code text}. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The provider's rows for {@code query} (title, intent data, intent action), queried as the system does, from a thread of its own. */
    private static List<String[]> suggestions(TVMainActivity activity, String query) {
        Uri uri = Uri.parse("content://" + activity.getPackageName() + "/search/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // the system queries from a binder thread; the provider collects its searches on the main thread meanwhile
        CompletableFuture<List<String[]>> rows = CompletableFuture.supplyAsync(() -> {
            List<String[]> found = new ArrayList<>();
            try (Cursor cursor = activity.getContentResolver().query(uri, null, " ?", new String[] {query}, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    found.add(new String[] {
                            cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)),
                            cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)),
                            cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_ACTION))});
                }
            }
            return found;
        });
        TvShellJobsAppTest.await("the provider's suggestions", rows::isDone);
        return rows.join();
    }
}
