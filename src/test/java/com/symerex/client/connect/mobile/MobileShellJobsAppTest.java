package com.symerex.client.connect.mobile;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.lifecycle.AppStartupSequence;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubApp;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's shell once signed in: the main screen's tabs from the client config and their screens, tab links, back. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MobileShellJobsAppTest {

    @After
    public void tearDown() {
        // as the screens' onDestroy does: no alert of this test stays current for the next
        alert.AlertDialogBase.clearCurrent();
        StubServer.stop();
    }

    /** Signed in with the start-up done: the launcher opens on its tabs. */
    public static MainActivity mainScreen() throws Exception {
        StubApp.signedIn();
        AppStartupSequence startup = AppManager.getAppLifecycle().getStartup();
        startup.state = AppStartupSequence.SequenceState.INITIALIZED;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the foreground's run of the start-up steps (among them the restore of the kept session's sign-in) has ended
        await(() -> main.tabs != null && startup.getStartupSubject().hasCompleted());
        return main;
    }

    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            StubApp.pause();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isResumed() && f.getView() != null && f.getView().getParent() == main.viewPager.getChildAt(0).getParent()
                    && f.getUserVisibleHint()) return f;
        }
        return null;
    }

    @Test
    public void theTabsComeFromTheClientConfigAndEachOpensItsScreen() throws Exception {
        MainActivity main = mainScreen();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < main.tabLayout.getTabCount(); i++) titles.add(String.valueOf(main.tabLayout.getTabAt(i).getText()));
        assertEquals(List.of("Home", "Guide", "Movies"), titles.subList(0, 3));
        String[] screens = {"FeaturedFragment", "LiveContainerFragment", "MoviesFragment"};
        for (int i = 0; i < screens.length; i++) {
            main.tabLayout.getTabAt(i).select();
            int tab = i;
            await(() -> main.viewPager.getCurrentItem() == tab);
            await(() -> shown(main) != null);
            assertEquals(screens[i], shown(main).getClass().getSimpleName());
        }
    }

    /** Home: the view model publishes the live sections, the featured page loads the aggregator's featured screen. */
    @Test
    public void homeShowsTheFeaturedScreensRowsWithTheirItems() throws Exception {
        MainActivity main = mainScreen();
        await(() -> shown(main) instanceof com.symerex.client.connect.mobile.tablet.FeaturedFragment);
        com.symerex.client.connect.mobile.tablet.FeaturedFragment home = (com.symerex.client.connect.mobile.tablet.FeaturedFragment) shown(main);
        await(() -> home.getDataLoaded());
        List<String> texts = new ArrayList<>();
        androidx.recyclerview.widget.RecyclerView list = home.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) texts.add(String.valueOf(((android.widget.TextView) list.getChildAt(i)).getText()));
        assertEquals(List.of("On Now", "Harbor Tonight"), texts.subList(0, 2));
        assertTrue(texts.toString(), texts.containsAll(List.of("Continue Watching", "Popular Movies")));
    }

    /** Home: a card (Deep Harbor, a popular movie) opens the item's page by its details link, as a row's card does. */
    @Test
    public void aHomeCardOpensItsItemsPage() throws Exception {
        MainActivity main = mainScreen();
        await(() -> shown(main) instanceof com.symerex.client.connect.mobile.tablet.FeaturedFragment);
        com.symerex.client.connect.mobile.tablet.FeaturedFragment home = (com.symerex.client.connect.mobile.tablet.FeaturedFragment) shown(main);
        await(() -> home.getDataLoaded() && withText(home.recyclerView, "Deep Harbor") != null);
        withText(home.recyclerView, "Deep Harbor").performClick();
        android.content.Intent link = shadowOf(main).getNextStartedActivity();
        assertNotNull("the card opens a page", link);
        assertEquals(link.getDataString(), com.symerex.client.connect.mobile.details.MovieDetailsActivity.class.getName(),
                main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertEquals("v-603", link.getData().getLastPathSegment());
    }

    @Test
    public void aLinkToATabPathOpensThatTabAndAnUnknownPathShowsTheLinkError() throws Exception {
        MainActivity main = mainScreen();
        main.onNewIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("symerexconnect://app/guide")));
        await(() -> main.viewPager.getCurrentItem() == 1);
        main.onNewIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("symerexconnect://app/nowhere")));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, main.viewPager.getCurrentItem());
    }

    @Test
    public void backGoesToTheFirstTabThenNeedsASecondPressToClose() throws Exception {
        MainActivity main = mainScreen();
        main.viewPager.setCurrentItem(1);
        main.onMainBack();
        assertEquals(0, main.viewPager.getCurrentItem());
        main.onMainBack();
        assertEquals("Press back again to exit", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onMainBack();
        assertTrue(main.isFinishing());
    }

    /** The search screen, open over the tabs when another screen came and went, is what back closes. */
    @Test
    public void backClosesTheSearchScreenAfterTheMainScreenRestarted() throws Exception {
        StubApp.signedIn();
        AppStartupSequence startup = AppManager.getAppLifecycle().getStartup();
        startup.state = AppStartupSequence.SequenceState.INITIALIZED;
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        await(() -> main.tabs != null && startup.getStartupSubject().hasCompleted());
        main.viewPager.setCurrentItem(1);
        main.findViewById(R.id.main_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // a page opens over the tabs and closes again: the tabs stop and restart, the app stays in front
        screen.pause();
        android.content.Intent page = new android.content.Intent(main, com.symerex.client.connect.mobile.webview.WebViewActivity.class)
                .putExtra("webViewUrl", "https://help.example/");
        org.robolectric.android.controller.ActivityController<?> over = Robolectric.buildActivity(
                com.symerex.client.connect.mobile.webview.WebViewActivity.class, page).setup();
        screen.stop();
        over.pause();
        screen.restart().resume();
        over.stop().destroy();
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, main.viewPager.getCurrentItem());
    }

    /** The side menu's Privacy and Legal open their pages through the phone's link router; Help, with no phone page, shows the link error. */
    @Test
    public void theSideMenusLinksOpenTheirPagesThroughTheLinkRouter() throws Exception {
        MainActivity main = mainScreen();
        String[][] entries = {{"Privacy", "PrivacyMenuFragment"}, {"Legal", "DnsFragment"}};
        for (String[] entry : entries) {
            com.symerex.client.connect.mobile.deeplink.DeeplinkHandler page = openMenuLink(main, entry[0]);
            await(() -> page.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
            assertEquals(entry[1], page.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass().getSimpleName());
        }
        com.symerex.client.connect.mobile.deeplink.DeeplinkHandler help = openMenuLink(main, "Help");
        assertTrue(help.isFinishing());
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The Legal page's licence link opens the licence page (EulaActivity); the Privacy page's purchase terms link opens the
     * link router's terms page, which shows the dictionary's terms text.
     */
    @Test
    public void theLegalAndPrivacyPagesLinksOpenTheLicenceAndTheTermsPages() throws Exception {
        MainActivity main = mainScreen();
        String[][] links = {{"Legal", "View the End User License Agreement", EulaActivity.class.getName()},
                {"Privacy", "Terms of on-demand and pay-per-view purchases", com.symerex.client.connect.mobile.deeplink.DeeplinkHandler.class.getName()}};
        android.content.Intent terms = null;
        for (String[] link : links) {
            com.symerex.client.connect.mobile.deeplink.DeeplinkHandler page = openMenuLink(main, link[0]);
            await(() -> page.getSupportFragmentManager().findFragmentById(android.R.id.content) != null
                    && page.getSupportFragmentManager().findFragmentById(android.R.id.content).getView() != null);
            withText(page.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView(), link[1]).performClick();
            terms = shadowOf(page).getNextStartedActivity();
            assertEquals(terms.getDataString(), link[2], page.getPackageManager().resolveActivity(terms, 0).activityInfo.name);
        }
        com.symerex.client.connect.mobile.deeplink.DeeplinkHandler page = Robolectric.buildActivity(com.symerex.client.connect.mobile.deeplink.DeeplinkHandler.class, terms).setup().get();
        await(() -> page.getSupportFragmentManager().findFragmentById(android.R.id.content) != null
                && page.getSupportFragmentManager().findFragmentById(android.R.id.content).getView() != null);
        String text = ((android.widget.TextView) page.findViewById(R.id.agreement_text)).getText().toString();
        assertEquals(AppManager.dependencies.getLocalizedStrings().lookupString("terms_of_service_text"), text);
        assertTrue(text, !text.isEmpty());
    }

    /**
     * A search result opens its details page by its details link: a show's result the series page, which loads the series
     * and lays out its season selector and the season's episode rows below it.
     */
    @Test
    public void aSearchResultOpensItsDetailsPageByItsLink() throws Exception {
        com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity page = searchedSeriesPage();
        // below the series' row (taller than the list): the season selector (its one season), then the episode rows (the
        // first one's rating)
        await(() -> page.getItems().size() > 2);
        page.recyclerView.scrollToPosition(1);
        await(() -> withText(page.recyclerView, "Season 1") != null);
        assertEquals(1, ((android.widget.Spinner) withText(page.recyclerView, "Season 1").getParent()).getAdapter().getCount());
        page.recyclerView.scrollToPosition(page.getItems().indexOf(page.getItems().stream()
                .filter(row -> row.getInfoData() instanceof app.series.EpisodeContent).findFirst().get()));
        await(() -> page.recyclerView.findViewById(R.id.details_rating_view1) != null);
        assertEquals("TV-PG", String.valueOf(((android.widget.TextView) page.recyclerView.findViewById(R.id.details_rating_view1)).getText()));
    }

    /** The series page's own row shows the series' rating and description from its data (Harbor Tonight: TV-PG). */
    @Test
    public void aSeriesPageShowsTheSeriesRatingAndDescription() throws Exception {
        com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity page = searchedSeriesPage();
        await(() -> page.findViewById(R.id.rating_text_view1) != null);
        assertEquals("TV-PG", String.valueOf(((android.widget.TextView) page.findViewById(R.id.rating_text_view1)).getText()));
        assertEquals("Evening talk show.", String.valueOf(((android.widget.TextView) page.findViewById(R.id.body_text_view1)).getText()));
    }

    /** On a tablet (smallest width 600dp and more) the series page lists the season's episodes in a sideways row of episode rows. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw720dp-land")
    public void onATabletASearchedSeriesPageListsItsEpisodesInARow() throws Exception {
        com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity page = searchedSeriesPage();
        assertTrue(AppManager.isTablet());
        await(() -> page.getItems().size() > 2);
        page.recyclerView.scrollToPosition(2);
        await(() -> page.recyclerView.findViewById(R.id.details_rating_view1) != null);
        assertEquals("TV-PG", String.valueOf(((android.widget.TextView) page.recyclerView.findViewById(R.id.details_rating_view1)).getText()));
    }

    /** On a tablet the series page's episode row (ContentRowPresenter) shows its Open button with its word. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw720dp-land")
    public void onATabletASeriesPagesEpisodeRowReadsOpen() throws Exception {
        com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity page = searchedSeriesPage();
        await(() -> page.getItems().size() > 2);
        page.recyclerView.scrollToPosition(2);
        await(() -> page.recyclerView.findViewById(R.id.details_rating_view1) != null);
        android.widget.Button open = ((android.view.View) page.recyclerView.findViewById(R.id.details_rating_view1).getParent()).findViewById(R.id.button_view_details);
        assertEquals(android.view.View.VISIBLE, open.getVisibility());
        assertEquals("Open", String.valueOf(open.getText()));
    }

    /** The series page that the search's "Harbor Tonight" result opens by its details link (the series loaded). */
    private static com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity searchedSeriesPage() throws Exception {
        MainActivity main = mainScreen();
        // the account's lineup region, as the start's DmaTask loads it (the series page's episode search sends it)
        AppManager.dependencies.getRegionManager().blockingLoadData();
        android.content.Intent link = searchResultsLink(main, "harbor", "Harbor Tonight");
        android.content.pm.ResolveInfo to = main.getPackageManager().resolveActivity(link, 0);
        assertEquals(link.getDataString(), com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity.class.getName(), to.activityInfo.name);
        com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity page = Robolectric.buildActivity(
                com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity.class, link).setup().get();
        await(() -> page.contentData != null);
        assertEquals("s-harbor", page.contentData.id);
        return page;
    }

    /**
     * A show's shared ref page (its series' shared ref, the link a guide airing's tap opens): the tap on the shown item's
     * title shows its series, which the page loaded with its sections.
     */
    @Test
    public void aSharedRefPagesTitleTapShowsItsSeries() throws Exception {
        MainActivity main = mainScreen();
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse(app.deeplink2.DeepLinkBuilder.buildSharedRefLink("s-harbor", null))).setPackage(main.getPackageName());
        com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity page = Robolectric.buildActivity(
                com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity.class, link).setup().get();
        await(() -> page.findViewById(R.id.title1) != null && page.getDetailsRequest().getEpisodeSeries() != null);
        page.findViewById(R.id.title1).performClick();
        await(() -> page.contentData != null && page.contentData.type == com.symerex.client.connect.core.datasources.ContentData.Type.SERIES);
        assertEquals("s-harbor", page.contentData.id);
    }

    /** The link that the search's result with this title opens, once the query is searched from the main screen's search field. */
    private static android.content.Intent searchResultsLink(MainActivity main, String query, String title) throws Exception {
        main.findViewById(R.id.main_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.EditText field = main.findViewById(R.id.search_query);
        field.setText(query);
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // the results' list (the suggestions' list above it names the same titles)
        await(() -> main.findViewById(R.id.search_results) != null && withText(main.findViewById(R.id.search_results), title) != null);
        withText(main.findViewById(R.id.search_results), title).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** A movie's details link opens the movie page, which loads the movie; its home button opens the main screen's first tab by the home link. */
    @Test
    public void aMoviesDetailsLinkOpensItsPageWhoseHomeButtonOpensTheFirstTab() throws Exception {
        MainActivity main = mainScreen();
        main.viewPager.setCurrentItem(1);
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse(app.deeplink2.DeepLinkBuilder.buildTypedLink("v-603", "vod", null))).setPackage(main.getPackageName());
        android.content.pm.ResolveInfo to = main.getPackageManager().resolveActivity(link, 0);
        assertEquals(link.getDataString(), com.symerex.client.connect.mobile.details.MovieDetailsActivity.class.getName(), to.activityInfo.name);
        com.symerex.client.connect.mobile.details.MovieDetailsActivity page =
                Robolectric.buildActivity(com.symerex.client.connect.mobile.details.MovieDetailsActivity.class, link).setup().get();
        await(() -> page.contentData != null);
        assertEquals("Deep Harbor", page.contentData.title);

        page.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        android.content.Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(home.getDataString(), MainActivity.class.getName(), main.getPackageManager().resolveActivity(home, 0).activityInfo.name);
        main.onNewIntent(home);
        await(() -> main.viewPager.getCurrentItem() == 0);
    }

    /**
     * A movie airing's page as its search result opens it (Harbor Lights, by its shared ref's link: the shared ref's
     * description) shows its title and its description, and the description's tap opens the info overlay with them.
     */
    @Test
    public void aMovieAiringsPageShowsItsDescriptionWhoseTapOpensTheInfoOverlay() throws Exception {
        MainActivity main = mainScreen();
        android.content.Intent link = searchResultsLink(main, "harbor", "Harbor Lights");
        assertEquals(link.getDataString(), com.symerex.client.connect.mobile.details.MovieDetailsActivity.class.getName(),
                main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        com.symerex.client.connect.mobile.details.MovieDetailsActivity page =
                Robolectric.buildActivity(com.symerex.client.connect.mobile.details.MovieDetailsActivity.class, link).setup().get();
        await(() -> withText(page.recyclerView, "Two strangers meet at the harbor.") != null);
        android.view.View description = withText(page.recyclerView, "Two strangers meet at the harbor.");
        assertNotNull(withText(page.recyclerView, "Harbor Lights"));

        description.performClick();
        android.app.Dialog overlay = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        assertNotNull(withText(overlay.getWindow().getDecorView(), "Harbor Lights"));
        assertNotNull(withText(overlay.getWindow().getDecorView(), "Two strangers meet at the harbor."));
    }

    /**
     * A movie airing's Play, for the stand-in's account that has bought nothing: the playback is refused with the app's
     * not-purchased alert ("Not in your subscription"), as a refused channel's, not the resolver's raw code.
     */
    @Test
    public void aMovieAiringsPlayOutsideTheSubscriptionShowsTheNotPurchasedAlert() throws Exception {
        com.symerex.client.connect.mobile.details.MovieDetailsActivity page = harborLightsPage();
        await(() -> page.findViewById(R.id.movie_detail_play) != null && withText(page.recyclerView, "Harbor Lights") != null);
        page.findViewById(R.id.movie_detail_play).performClick();
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.view.View alert = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(alert, "Not in your subscription"));
        assertTrue(withText(alert, "Playback could not be resolved (code 9)") == null && withText(alert, "Playback could not be resolved (code 1)") == null);
    }

    /** The page of the movie airing Harbor Lights (p-4003) by its details link (/details/ID). */
    private static com.symerex.client.connect.mobile.details.MovieDetailsActivity harborLightsPage() throws Exception {
        MainActivity main = mainScreen();
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse(app.deeplink2.DeepLinkBuilder.buildTypedLink("p-4003", "program", null))).setPackage(main.getPackageName());
        return Robolectric.buildActivity(com.symerex.client.connect.mobile.details.MovieDetailsActivity.class, link).setup().get();
    }

    /**
     * Bought, an episode's page by its own shared ref (Harbor Tonight S1 E4, airing now; the next episode has its own): the
     * shared ref it plays resolves to its one airing, not to two that leave the resolver no pick.
     */
    @Test
    public void boughtAnEpisodesSharedRefResolvesToItsAiring() throws Exception {
        StubServer.paidForTest(true);
        try {
            MainActivity main = mainScreen();
            android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse(app.deeplink2.DeepLinkBuilder.buildSharedRefLink("s-harbor-1-4", null))).setPackage(main.getPackageName());
            com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity page = Robolectric.buildActivity(
                    com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity.class, link).setup().get();
            await(() -> page.contentData != null);
            Object[] resolved = new Object[1];
            Thread resolver = new Thread(() -> {   // the playback flow's resolution of a shared ref (on its io thread)
                try {
                    resolved[0] = new app.content3.ContentMapper(3).apply(page.contentData);
                } catch (RuntimeException e) {
                    resolved[0] = e;
                }
            });
            resolver.start();
            resolver.join();
            assertTrue(String.valueOf(resolved[0]), resolved[0] instanceof com.symerex.client.connect.core.datasources.ContentData);
            assertEquals("p-1003", ((com.symerex.client.connect.core.datasources.ContentData) resolved[0]).id);
        } finally {
            StubServer.paidForTest(false);
        }
    }

    /**
     * A shared ref whose candidates leave no one item to play (the resolver's code 2), as the phone's playback flow shows
     * it: the content-unavailable alert (MED-016), not the not-purchased one.
     */
    @Test
    public void aSharedRefWithNoOneItemToPlaySaysTheContentIsUnavailable() throws Exception {
        MainActivity main = mainScreen();
        android.app.Dialog startError = org.robolectric.shadows.ShadowDialog.getLatestDialog();   // the start's location error, when it came
        if (startError != null && startError.isShowing()) startError.dismiss();
        com.symerex.client.connect.mobile.playback.PlaybackFlow.handleError(
                new com.symerex.client.connect.core.media.playflow.PlaybackResolverException(2, null), main, null, false);
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && org.robolectric.shadows.ShadowDialog.getLatestDialog() != startError);
        android.view.View alert = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(alert, "Content unavailable"));
        assertTrue(withText(alert, "Not in your subscription") == null);
    }

    /** The Movies tab's grid: a tapped movie opens its details page by its details link (its shared ref's), and the page loads the movie. */
    @Test
    public void aMovieTappedInTheMoviesTabOpensItsDetailsPage() throws Exception {
        com.symerex.client.connect.mobile.details.MovieDetailsActivity page = tappedMoviesPage("Deep Harbor");
        await(() -> page.contentData != null);
        assertEquals("Deep Harbor", page.contentData.title);
    }

    /** The tapped movie's page fills its related-content row below the header: the stand-in's recommendations for the movie. */
    @Test
    public void aTappedMoviesPageListsItsRelatedContent() throws Exception {
        com.symerex.client.connect.mobile.details.MovieDetailsActivity page = tappedMoviesPage("Deep Harbor");
        await(() -> withText(page.recyclerView, "The Long Crossing") != null && withText(page.recyclerView, "Glass Orchard") != null);
        assertEquals("Deep Harbor", ((app.series.MovieContent) page.items.get(0)).content().title);
    }

    /** The Movies tab's grid: taps the movie with this title and opens the page its details link names (the movie page). */
    private static com.symerex.client.connect.mobile.details.MovieDetailsActivity tappedMoviesPage(String title) throws Exception {
        MainActivity main = mainScreen();
        main.tabLayout.getTabAt(2).select();
        await(() -> shown(main) instanceof com.symerex.client.connect.mobile.movies.MoviesFragment
                && withText(shown(main).getView(), title) != null);
        android.view.View cell = withText(shown(main).getView(), title);
        while (!cell.performClick()) cell = (android.view.View) cell.getParent();
        android.content.Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(link.getDataString(), com.symerex.client.connect.mobile.details.MovieDetailsActivity.class.getName(),
                main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        return Robolectric.buildActivity(com.symerex.client.connect.mobile.details.MovieDetailsActivity.class, link).setup().get();
    }

    /** The side menu's profile switch confirms the new profile with a snackbar over the main screen ("Now watching as Sam"). */
    @Test
    public void theSideMenusProfileSwitchConfirmsItWithASnackbar() throws Exception {
        MainActivity main = mainScreen();
        com.symerex.client.connect.mobile.menu.MenuLayout menu = main.menuLayout;
        await(() -> menu.getProfileManager().getLoadedProfiles().size() > 1);
        menu.profileButton.performClick();
        android.widget.ListView list = menu.profileListView;
        int sam = -1;
        for (int i = 0; i < list.getCount(); i++) if ("Sam".equals(((com.symerex.client.rest.data.Profile) list.getItemAtPosition(i)).user_nick_name)) sam = i;
        list.performItemClick(null, sam, sam);
        await(() -> withText(main.getWindow().getDecorView(), "Now watching as Sam") != null);
        assertEquals(com.google.android.material.R.id.snackbar_text, withText(main.getWindow().getDecorView(), "Now watching as Sam").getId());
        // the Home tab loads again for Sam at once (not only at the minute's refresh of its live rows): Continue Watching
        // holds Sam's recent (Glass Orchard), not Alex's (The Long Crossing)
        com.symerex.client.connect.mobile.tablet.FeaturedFragment home = (com.symerex.client.connect.mobile.tablet.FeaturedFragment) shown(main);
        BooleanSupplier samsRow = () -> {
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < home.recyclerView.getChildCount(); i++) texts.add(String.valueOf(((android.widget.TextView) home.recyclerView.getChildAt(i)).getText()));
            return texts.indexOf("Continue Watching") >= 0 && "Glass Orchard".equals(texts.get(texts.indexOf("Continue Watching") + 1));
        };
        for (int i = 0; i < 400 && !samsRow.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            StubApp.pause();
        }
        assertTrue("Sam's Continue Watching", samsRow.getAsBoolean());
    }

    /** On the TV the start's terms screen offers the full terms: its button opens them, the operator's terms text. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "television")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void onTheTvTheTermsScreensFullTermsButtonOpensTheFullTerms() {
        StubApp.loadClientConfig(StubApp.start());
        org.robolectric.android.controller.ActivityController<com.symerex.client.connect.tv.TVMainActivity> tv =
                Robolectric.buildActivity(com.symerex.client.connect.tv.TVMainActivity.class).setup();
        com.symerex.client.connect.tv.TVMainActivity activity = tv.get();
        try {
            com.symerex.client.connect.tv.TvShellJobsAppTest.await("the terms",
                    () -> com.symerex.client.connect.tv.TvShellJobsAppTest.screen(activity) instanceof app.ui.terms.ShortTermsFragment);
            com.symerex.client.connect.tv.TvShellJobsAppTest.screen(activity).requireView().findViewById(R.id.short_terms_view_full_terms_btn).performClick();
            com.symerex.client.connect.tv.TvShellJobsAppTest.await("the full terms", () -> com.symerex.client.connect.tv.TvShellJobsAppTest.screen(activity)
                    instanceof app.ui.terms.TermsOfServiceFragment && com.symerex.client.connect.tv.TvShellJobsAppTest.screen(activity).getView() != null);
            String terms = AppManager.dependencies.getLocalizedStrings().lookupString("terms_of_service_text");
            assertTrue(terms, terms != null && !terms.isEmpty());
            assertEquals(terms, String.valueOf(((android.widget.TextView) com.symerex.client.connect.tv.TvShellJobsAppTest.screen(activity)
                    .requireView().findViewById(R.id.terms_of_service_main_text)).getText()));
        } finally {
            tv.pause().stop().destroy();
        }
    }

    /** Taps the side menu's entry with this text and opens the screen that takes the link it starts. */
    private static com.symerex.client.connect.mobile.deeplink.DeeplinkHandler openMenuLink(MainActivity main, String text) {
        android.view.View entry = withText(main.menuLayout, text);
        while (!entry.performClick()) entry = (android.view.View) entry.getParent();
        android.content.Intent link = shadowOf(main).getNextStartedActivity();
        android.content.pm.ResolveInfo to = main.getPackageManager().resolveActivity(link, 0);
        assertEquals(link.getDataString(), com.symerex.client.connect.mobile.deeplink.DeeplinkHandler.class.getName(), to.activityInfo.name);
        return Robolectric.buildActivity(com.symerex.client.connect.mobile.deeplink.DeeplinkHandler.class, link).setup().get();
    }

    /** The view that shows {@code text} under {@code v}, or null. */
    public static android.view.View withText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
