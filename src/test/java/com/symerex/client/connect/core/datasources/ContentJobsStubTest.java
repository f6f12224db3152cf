package com.symerex.client.connect.core.datasources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.content3.RecentsQuery;
import app.deeplink2.DeepLinkBuilder;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.pcd.CarouselModuleModel;
import com.symerex.client.connect.core.pcd.PCDCarouselData;
import com.symerex.client.connect.core.search.SearchModel;
import com.symerex.client.connect.tv.search.SearchFragment;
import com.symerex.client.connect.core.lifecycle.AppStartupSequence;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.search.suggestion.SuggestionFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.content.Intent;
import android.net.Uri;
import com.symerex.client.connect.tv.TVMainActivity;
import com.symerex.client.connect.tv.TvControllerFragment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import io.reactivex.rxjava3.observers.TestObserver;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.StubApp;
import stubs.server.StubServer;

/**
 * The content jobs as the app runs them: the manifest's Application, its graph and its data sources (made by
 * ContentDataSourceFactory, as the screens' rows make them) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContentJobsStubTest {

    /** One stand-in for the class: the app keeps its REST settings (the stand-in's address) once read. */
    @AfterClass
    public static void stop() {
        StubServer.stop();
    }

    /** As the screens' onDestroy does: no alert of a screen this test opened stays current for the next test. */
    @org.junit.After
    public void clearAlerts() {
        alert.AlertDialogBase.clearCurrent();
    }

    @SuppressWarnings("unchecked")
    private static List<ContentData> fetch(ContentDataSource.Type type, int limit, Object request) {
        ContentDataSource source = ContentDataSourceFactory.createSource2(type);
        if (limit > 0) source.setLimit(limit);
        return (List<ContentData>) source.fetch(request).toList().blockingGet();
    }

    private static List<ContentData.Type> types(List<ContentData> items) {
        List<ContentData.Type> types = new ArrayList<>();
        for (ContentData item : items) if (!types.contains(item.type)) types.add(item.type);
        return types;
    }

    @Test
    public void aSearchRowFillsContentOfEachKindFromTheGuide() {
        StubApp.start();
        SearchRequest query = new SearchRequest();
        query.put("q", "harbor", false);
        List<ContentData> found = fetch(ContentDataSource.Type.SEARCH_RESULT, 0, query);
        assertEquals(List.of(ContentData.Type.PROGRAM, ContentData.Type.SERIES, ContentData.Type.VOD, ContentData.Type.CHANNEL), types(found));
        for (ContentData item : found) assertTrue(item.name, item.name.toLowerCase().contains("harbor"));
    }

    @Test
    public void recommendationsArePopularContentAndThenTheProfiles() throws Exception {
        StubApp.start();
        List<ContentData> popular = fetch(ContentDataSource.Type.POPULARITY_RECOMMENDATION, 0, new RecommendationRequest());
        assertFalse(popular.isEmpty());
        StubApp.signedIn();
        List<ContentData> mine = fetch(ContentDataSource.Type.PROFILE_RECOMMENDATION, 5, new RecommendationRequest());
        assertFalse("the signed-in profile's recommendations", mine.isEmpty());
        assertTrue(mine.size() <= 5);
    }

    @Test
    public void relatedContentIsTheProfilesRecommendationsForTheItem() throws Exception {
        StubApp.signedIn();
        RecommendationRequest request = new RecommendationRequest();
        request.contentType = "series";
        request.setContentId("s-harbor");
        List<ContentData> related = fetch(ContentDataSource.Type.RELATED_CONTENT, 5, request);
        assertFalse(related.isEmpty());
        for (ContentData item : related) assertFalse(item.id, "s-harbor".equals(item.id));
    }

    /** The home screen's rows as CarouselModuleModel("home") loads them (as PcdTvFragment makes it); the ids of its continue-watching row. */
    private static List<String> homeContinueWatching() throws Exception {
        CarouselModuleModel home = new CarouselModuleModel("home", "", "", AppManager.dependencies.getClientConfig(),
                AppManager.dependencies.getLocalizedStrings(), AppManager.dependencies.getGuideApi());
        assertEquals("home", home.getScreenName());
        TestObserver<PCDCarouselData> rows = home.loadCarousels(new LinkedHashMap<>(), new LinkedHashMap<>()).test();
        while (!rows.await(20, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idle();
        rows.assertNoErrors();
        assertFalse(rows.values().isEmpty());
        List<String> resume = new ArrayList<>();
        for (PCDCarouselData row : rows.values()) {
            assertFalse(row.getTitle(), row.getContentDataList().isEmpty());
            if ("continue_watching".equals(row.getTitle())) for (Object item : row.getContentDataList()) resume.add(((ContentData) item).id);
        }
        return resume;
    }

    @Test
    public void theHomeScreenLoadsItsCarouselsAsRowsOfContent() throws Exception {
        StubApp.signedIn();
        // The app's own row (app:resume_watching): the profile's recents not yet watched to the end.
        assertEquals(List.of("v-601"), homeContinueWatching());
    }

    @Test
    public void aStoppedEpisodeJoinsContinueWatching() throws Exception {
        assertEquals(List.of("v-502", "v-601"), continueWatchingAfterStopping("cove detectives", "v-502"));   // the latest first
    }

    /** A movie's stop posts its vod recent and its shared ref's (no series): the movie keeps its place in continue watching. */
    @Test
    public void aStoppedMovieStaysInContinueWatching() throws Exception {
        assertEquals(List.of("v-602", "v-601"), continueWatchingAfterStopping("glass orchard", "v-602"));   // the latest first
    }

    /**
     * Signed in, the title found by a search is stopped part-way, posting what the VOD player posts then (harmonic.VodPlayer:
     * the title, its series if any and its shared ref); the home's continue watching once it lists the title.
     */
    private static List<String> continueWatchingAfterStopping(String search, String id) throws Exception {
        StubApp.signedIn();
        SearchRequest query = new SearchRequest();
        query.put("q", search, false);
        ContentData title = null;
        for (ContentData item : fetch(ContentDataSource.Type.SEARCH_RESULT, 0, query)) if (id.equals(item.id)) title = item;
        com.symerex.client.connect.core.RecentsHelper.postRecents(com.symerex.client.connect.core.RecentsHelper.buildRecents(title, 600, false));
        List<String> resume = homeContinueWatching();
        for (int i = 0; i < 50 && !resume.contains(id); i++) resume = homeContinueWatching();
        return resume;
    }

    /**
     * From the phone's start: an episode played from its details page and left while it plays (its position posted to
     * the recents) is listed first in the Home tab's Continue Watching once the user is back on the main screen.
     */
    @Test
    @Config(shadows = {playback.LinkedMediaSession.Session.class, playback.LinkedMediaSession.Controller.class, playback.LinkedMediaSession.Transport.class})
    public void anEpisodeLeftWhilePlayingIsFirstInTheHomesContinueWatching() throws Exception {
        MainActivity main = playback.SignedInApp.startPhone();
        ActivityController<com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity> page = playback.PlayerScreensJobsTest.openToPlay("v-502");
        playback.PlayerScreensJobsTest.playUntil(() -> playback.PlayerScreensJobsTest.session().player != null
                && playback.PlayerScreensJobsTest.session().player.getMediaTime2() >= 3);
        page.get().onBackPressed();
        page.pause().stop().destroy();
        com.symerex.client.connect.mobile.tablet.FeaturedFragment home = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.symerex.client.connect.mobile.tablet.FeaturedFragment) home = (com.symerex.client.connect.mobile.tablet.FeaturedFragment) f;
        }
        android.view.View list = home.recyclerView;
        playback.PlayerScreensJobsTest.playUntil(() -> continueWatching(list).indexOf("Cove Detectives") == 0);
        assertEquals(List.of("Cove Detectives", "The Long Crossing"), continueWatching(list));
    }

    /** The titles the Home list shows under its Continue Watching rail's title. */
    private static List<String> continueWatching(android.view.View list) {
        List<String> texts = new ArrayList<>();
        androidx.recyclerview.widget.RecyclerView rows = (androidx.recyclerview.widget.RecyclerView) list;
        for (int i = 0; i < rows.getChildCount(); i++) texts.add(String.valueOf(((android.widget.TextView) rows.getChildAt(i)).getText()));
        int from = texts.indexOf("Continue Watching");
        return from < 0 ? List.of() : texts.subList(from + 1, Math.min(texts.size(), from + 3));
    }

    @Test
    public void aPersonFilterRowListsTheLineupsPersonsOfItsRole() throws Exception {
        StubApp.signedIn();   // the client config's dynamic_filters name the person entity
        CarouselModuleModel home = new CarouselModuleModel("home", "", "", AppManager.dependencies.getClientConfig(),
                AppManager.dependencies.getLocalizedStrings(), AppManager.dependencies.getGuideApi());
        com.symerex.client.connect.core.pcd.PCDScreenConfig.PCDFilter actors = new com.google.gson.Gson().fromJson(
                "{filter_id: 'actors', filter_type: 'dynamicFilter', entity: 'person', data_source: 'api:fetchPersons_v5:role=actor'}",
                com.symerex.client.connect.core.pcd.PCDScreenConfig.PCDFilter.class);
        PCDCarouselData row = home.getPcdFilterLoader().loadApiFilterContent(actors, new LinkedHashMap<>());   // GuideAPI.getPersons
        List<String> persons = new ArrayList<>();
        for (com.symerex.client.connect.core.pcd.PCDFilterData person : row.getFilterDataList()) {
            persons.add(person.getFilterKey() + "=" + person.getFilterValue() + " " + person.getDisplayName());
        }
        assertEquals(List.of("person_ids=per-3 Ida Marsh", "person_ids=per-4 Tomas Berg"), persons);
    }

    @Test
    public void theProfilesRecentsAreSyncedIntoItsRecentsModel() throws Exception {
        StubApp.signedIn();
        List<String> ids = new ArrayList<>();
        for (app.content3.RecentsItem item : AppManager.dependencies.getProfileRepository().getRecents().blockingGet()) {
            ids.add(item.item.ref_id);
        }
        assertTrue(ids.toString(), ids.size() == 2 && ids.containsAll(List.of("v-601", "v-501")));
    }

    @Test
    public void contentOpensThroughTheAppsOwnDeepLinks() {
        StubApp.start();
        SearchRequest query = new SearchRequest();
        query.put("q", "harbor", false);
        String base = DeepLinkBuilder.getBaseUrl();
        for (ContentData item : fetch(ContentDataSource.Type.SEARCH_RESULT, 0, query)) {
            String link = DeepLinkBuilder.buildContentLink(item);
            assertTrue(link, link.startsWith(base + "/") && link.contains("/" + item.id + "?isDeepLink=false"));
        }
        assertEquals(base + "/home?isDeepLink=false", DeepLinkBuilder.buildHomeLink());
        assertEquals(base + "/page/s-1?isDeepLink=false", DeepLinkBuilder.buildPageLink(AppManager.instance.getString(2132018398), "s-1"));
    }

    @Test
    public void searchFindsEachSectionAndTheTvScreenShowsNothingForAnEmptyQuery() throws Exception {
        StubApp.signedIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchFragment screen = new SearchFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        assertTrue(screen.getSections().isEmpty());
        screen.search("  ");
        assertTrue(screen.getSections().isEmpty());
        assertFalse(screen.getSearching() || screen.getFailed());

        // Typing a query: the screen lists the sections that found something.
        screen.search("harbor");
        for (int i = 0; i < 400 && (screen.getSearching() || screen.getSections().isEmpty()) && !screen.getFailed(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            StubApp.pause();
        }
        assertFalse(screen.getFailed());
        assertFalse(screen.getSections().isEmpty());

        // The screen's model, section by section.
        for (SearchModel.SearchType type : List.of(SearchModel.SearchType.TV, SearchModel.SearchType.UPCOMING)) {
            SearchModel.SearchResult section = screen.model.search(type, "harbor").blockingFirst();
            assertEquals(type, section.getType());
            assertFalse(type.name(), section.getItems().isEmpty());
        }
    }
    private static void await(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            StubApp.pause();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void thePhonesSearchButtonOpensSearchWhereTypingSuggestsAndSendingListsResults() throws Exception {
        StubApp.signedIn();
        AppManager.getAppLifecycle().getStartup().state = AppStartupSequence.SequenceState.INITIALIZED;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SuggestionFragment search = (SuggestionFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        EditText field = main.findViewById(R.id.search_query);

        // Typing: the guide's suggestions for the text.
        field.setText("harbor");
        await(() -> !search.getSuggestions().isEmpty());
        assertTrue(search.getSuggestions().toString(), search.getSuggestions().contains("Harbor Lights"));

        // Sending the query: the sections that found something; the suggestions go.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> !search.getSections().isEmpty() || search.getFailed());
        assertFalse(search.getFailed());
        assertEquals(SearchModel.SearchType.TV, search.getSections().get(0).getType());
        assertTrue(search.getSuggestions().isEmpty());

        // An empty query: no results and no error.
        field.setText(" ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.getSections().isEmpty());
        assertFalse(search.getFailed());

        // Back closes the search screen, not the main screen.
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.main_content));
        assertFalse(main.isFinishing());
    }
    @Test
    @Config(qualifiers = "television")
    public void aSearchLinkOpensTheTvSearchScreenWhichListsTheQuerysSections() throws Exception {
        StubApp.signedIn();
        ActivityController<TVMainActivity> tv = Robolectric.buildActivity(TVMainActivity.class).setup();
        TvControllerFragment controller = tv.get().getController();
        // Android hands the link to the running main screen (singleTask): paused, the new intent, resumed.
        tv.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("symerexconnect://navigate/search?q=harbor"))).resume();
        await(() -> controller.uiController.getCurrentFragment() instanceof SearchFragment);
        SearchFragment search = (SearchFragment) controller.uiController.getCurrentFragment();
        assertEquals("harbor", search.getQuery());
        await(() -> !search.getSections().isEmpty() || search.getFailed());
        assertFalse(search.getFailed());
        assertEquals(SearchModel.SearchType.TV, search.getSections().get(0).getType());
    }

    /**
     * A movie airing without a shared ref, opened as the app opens an item (DeepLinkBuilder.openContent, as a search
     * result or a row's card does), goes by its details link (/details/ID, a program's movie link) to the movie page,
     * which loads the program; a recording's links reach their screens (/content/ID the movie recording's page,
     * /recording/ID and a recorded movie's /details/recording/ID the details page that plays it, a series' /page/ID its
     * recordings list).
     */
    @Test
    public void aMovieAiringOpensTheMoviePageByItsDetailsLink() throws Exception {
        MainActivity main = com.symerex.client.connect.mobile.MobileShellJobsAppTest.mainScreen();
        ContentData airing = com.symerex.client.connect.core.util.ContentRefUtils.fetchContentByRef("p-4002", "program", null, false, null).blockingGet();
        com.symerex.client.connect.mobile.details.MovieDetailsActivity page =
                openedByLink(main, airing, "/details/p-4002?", com.symerex.client.connect.mobile.details.MovieDetailsActivity.class);
        await(() -> page.contentData != null);
        assertEquals("p-4002", page.contentData.id);
        assertEquals("Night Vault", page.contentData.title);

        for (String[] route : new String[][] {{"/content/rec-2", "recordings.MovieRecordingDetailActivity"},
                {"/details/recording/rec-2", "details.SeriesEpisodeDetailsActivity"}, {"/recording/rec-2", "details.SeriesEpisodeDetailsActivity"}, {"/page/s-tide", "recordings.SeriesRecordingsListActivity"}}) {
            Intent recording = new Intent(Intent.ACTION_VIEW, Uri.parse(app.deeplink2.DeepLinkBuilder.getBaseUrl() + route[0] + "?isDeepLink=false"))
                    .setPackage(main.getPackageName());
            assertEquals(route[0], "com.symerex.client.connect.mobile." + route[1],
                    main.getPackageManager().resolveActivity(recording, 0).activityInfo.name);
        }
    }

    /**
     * A network of the home's Networks row, opened as the app opens an item (DeepLinkBuilder.openContent), goes by its
     * /network/ID link to the phone's network page, which lists the network's featured screen (only what airs on its
     * channels); an item there opens its own details link.
     */
    @Test
    public void aNetworkOfTheHomeOpensItsNetworkPageByItsLink() throws Exception {
        MainActivity main = com.symerex.client.connect.mobile.MobileShellJobsAppTest.mainScreen();
        ContentData network = null;
        for (com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse.Tiles row
                : AppManager.dependencies.aggregatorModel().getTileList("home").toList().blockingGet()) {
            if ("networks".equals(row.id)) network = ContentDataMapper.fromTile(row.tile_items.get(0));
        }
        assertEquals(ContentData.Type.NETWORK, network.type);
        com.symerex.client.connect.mobile.details.NetworkDetailsActivity page =
                openedByLink(main, network, "/network/net-harbor?", com.symerex.client.connect.mobile.details.NetworkDetailsActivity.class);
        com.symerex.client.connect.mobile.FeaturedNetworkFragment featured = (com.symerex.client.connect.mobile.FeaturedNetworkFragment)
                page.getSupportFragmentManager().findFragmentById(com.symerex.client.connect.mobile.R.id.network_container);
        await(() -> featured.getSections().size() == 2);
        assertEquals("net-harbor", featured.getNetworkId());
        android.view.View list = featured.requireView();
        assertTrue(com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(list, "Harbor Tonight") != null);
        assertEquals("another network's program", null, com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(list, "Summit Football Live"));
        com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(list, "Harbor Tonight").performClick();
        Intent details = shadowOf(page).getNextStartedActivity();
        assertTrue(details.getDataString(), details.getDataString().startsWith(app.deeplink2.DeepLinkBuilder.getBaseUrl()));
    }

    /** Restored from its saved state, as after the process was ended, the network page's featured screen still lists its sections and opens an item's details link. */
    @Test
    public void aNetworkPageRestoredFromItsSavedStateStillOpensItsItems() throws Exception {
        com.symerex.client.connect.mobile.MobileShellJobsAppTest.mainScreen();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkBuilder.getBaseUrl() + "/network/net-harbor"));
        android.os.Bundle saved = new android.os.Bundle();
        Robolectric.buildActivity(com.symerex.client.connect.mobile.details.NetworkDetailsActivity.class, link).setup().saveInstanceState(saved);
        com.symerex.client.connect.mobile.details.NetworkDetailsActivity page = Robolectric.buildActivity(
                com.symerex.client.connect.mobile.details.NetworkDetailsActivity.class, link).setup(saved).get();
        com.symerex.client.connect.mobile.FeaturedNetworkFragment featured = (com.symerex.client.connect.mobile.FeaturedNetworkFragment)
                page.getSupportFragmentManager().getFragments().get(0);
        await(() -> featured.getSections().size() == 2);
        com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(featured.requireView(), "Harbor Tonight").performClick();
        Intent details = shadowOf(page).getNextStartedActivity();
        assertTrue(details.getDataString(), details.getDataString().startsWith(app.deeplink2.DeepLinkBuilder.getBaseUrl()));
    }

    /** An external item that is the app's own web page link, its page in the link's url, opens that page in the web page screen. */
    @Test
    public void anExternalItemOfTheAppsWebPageLinkOpensItsPage() throws Exception {
        MainActivity main = com.symerex.client.connect.mobile.MobileShellJobsAppTest.mainScreen();
        ContentData item = new ContentData();
        item.type = ContentData.Type.EXTERNAL;
        item.id = DeepLinkBuilder.getBaseUrl() + "/webview?url=https://example.test/page";
        com.symerex.client.connect.mobile.webview.WebViewActivity page =
                openedByLink(main, item, "/webview?", com.symerex.client.connect.mobile.webview.WebViewActivity.class);
        assertEquals("https://example.test/page", shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Sort and filter: the config turns the phone's Movies filters on; Genre and Rating list the config's values, and
     * each pick reloads the Movies grid with what matches.
     */
    @Test
    public void theMoviesTabsFiltersReloadTheGridWithTheirGenreAndRating() throws Exception {
        com.symerex.client.connect.mobile.movies.MoviesFragment.filterConfig = null;   // MoviesFragment keeps one per process
        MainActivity main = com.symerex.client.connect.mobile.MobileShellJobsAppTest.mainScreen();
        main.tabLayout.getTabAt(2).select();
        await(() -> movies(main) != null && !movies(main).dataSource.loading && titles(movies(main)).contains("The Long Crossing"));
        com.symerex.client.connect.mobile.movies.MoviesFragment movies = movies(main);

        pickFilter(movies, movies.genreView, "Thriller");
        await(() -> !movies.dataSource.loading && !titles(movies).isEmpty() && !titles(movies).contains("The Long Crossing"));
        assertTrue(titles(movies).toString(), titles(movies).contains("Deep Harbor") && !titles(movies).contains("Glass Orchard")
                && !titles(movies).contains("Cove Detectives"));   // Night Vault (a thriller airing) may be on now
        assertEquals("Thriller", movies.genreView.getText().toString());

        pickFilter(movies, movies.ratingView, "R");
        await(() -> !movies.dataSource.loading && titles(movies).equals(List.of("Deep Harbor")));
        assertEquals("R", movies.ratingView.getText().toString());
    }

    /**
     * Badges: in the phone guide's filter screen (the guide tab's filter button, News) a first run's card shows the NEW
     * badge and a repeat's card none (here Harbor Tonight's airings are repeats).
     */
    @Test
    public void theGuideFiltersProgramCardsShowTheNewBadgeOfFirstRunsOnly() throws Exception {
        StubApp.dataWithList("programs.json", programs -> {
            for (com.google.gson.JsonElement p : programs) {
                if ("Harbor Tonight".equals(p.getAsJsonObject().get("name").getAsString())) p.getAsJsonObject().addProperty("is_repeat", true);
            }
        });
        try {
            MainActivity main = com.symerex.client.connect.mobile.MobileShellJobsAppTest.mainScreen();
            main.tabLayout.getTabAt(1).select();
            await(() -> main.findViewById(R.id.media_controller_replacement_button) != null);
            main.findViewById(R.id.media_controller_replacement_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            androidx.recyclerview.widget.RecyclerView filters = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.epg_filter_list);
            com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(filters, "News").performClick();
            Intent link = shadowOf(main).getNextStartedActivity();
            android.app.Activity screen = Robolectric.buildActivity(com.symerex.client.connect.mobile.epg.filter.EPGFilterActivity.class, link).setup().get();
            androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.list);
            await(() -> card(list, "Harbor Tonight") != null);
            assertEquals(android.view.View.GONE, card(list, "Harbor Tonight").findViewById(R.id.epg_filter_program_badge).getVisibility());
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            await(() -> card(list, "Weather Watch") != null);
            assertEquals(android.view.View.VISIBLE, card(list, "Weather Watch").findViewById(R.id.epg_filter_program_badge).getVisibility());
        } finally {
            System.clearProperty("stubserver.data");
        }
    }

    /** The filter list's card (a child of the list) that shows this text, or null. */
    private static android.view.View card(androidx.recyclerview.widget.RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View child = list.getChildAt(i);
            if (child.findViewById(R.id.epg_filter_program_badge) != null
                    && com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(child, text) != null) return child;
        }
        return null;
    }

    /** Taps the filter's label and, in the dialog it opens, the entry with this text; the dialog closes. */
    private static void pickFilter(com.symerex.client.connect.mobile.BaseContentFragment grid, android.view.View label, String entry) {
        label.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(grid.filterDialog.filterRecyclerView, entry).performClick();
        assertFalse(grid.filterDialog.isShowing());
    }

    private static com.symerex.client.connect.mobile.movies.MoviesFragment movies(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.symerex.client.connect.mobile.movies.MoviesFragment && f.getView() != null) return (com.symerex.client.connect.mobile.movies.MoviesFragment) f;
        }
        return null;
    }

    private static List<String> titles(com.symerex.client.connect.mobile.BaseContentFragment grid) {
        List<String> titles = new ArrayList<>();
        for (Object item : grid.items) titles.add(((ContentData) item).title);
        return titles;
    }

    /**
     * Opens the content as the app opens an item (DeepLinkBuilder.openContent): its link holds the path, resolves to the
     * page's activity, and that page is built on it.
     */
    private static <T extends android.app.Activity> T openedByLink(MainActivity main, ContentData content, String path, Class<T> page) {
        app.deeplink2.DeepLinkBuilder.openContent(main, content, null);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertTrue(link.getDataString(), link.getDataString().contains(path));
        assertEquals(page.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        return Robolectric.buildActivity(page, link).setup().get();
    }
}
