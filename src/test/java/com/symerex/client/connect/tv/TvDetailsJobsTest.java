package com.symerex.client.connect.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ListRow;

import app.cymevan.SectionsBaseFragment;
import app.movies.MovieDetailsFragment;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.start.StartApp;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubApp;
import stubs.server.StubServer;

/** The TV home's cards in the real app against the stand-in: a card's details screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class TvDetailsJobsTest {
    private TVMainActivity activity;
    private TvControllerFragment controller;
    private SectionsBaseFragment home;

    @Before
    public void setUp() throws Exception {
        stubs.server.StubApp.loadClientConfig(stubs.server.StubApp.start());   // the start's LoadClientConfigTask: the home's tile list pages by its lengths
        activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        controller = activity.getController();
        for (int i = 0; i < 300 && !(controller.uiController.getCurrentFragment() instanceof SectionsBaseFragment); i++) StubApp.settle(1);
        home = (SectionsBaseFragment) controller.uiController.getCurrentFragment();
        for (int i = 0; i < 600 && rowWith(ContentData.Type.VOD) < 0; i++) StubApp.settle(1);
        // the start's auto login and its sequence (the recording store that the cards' record buttons read)
        for (int i = 0; i < 600 && AppManager.dependencies.getLoginController().getLoginStatus() != com.symerex.client.connect.core.login.LoginStatus.LoggedIn; i++) StubApp.settle(1);
        // then its sign-in sequence: the terms, and who is watching (the first profile)
        home = TvShellJobsAppTest.signIn(activity, "Alex");
        for (int i = 0; i < 600 && rowWith(ContentData.Type.VOD) < 0; i++) StubApp.settle(1);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private int rowWith(ContentData.Type type) {
        for (int i = 0; home.rowsAdapter != null && i < home.rowsAdapter.size(); i++) {
            Object row = home.rowsAdapter.get(i);
            if (row instanceof ListRow && ((ListRow) row).getAdapter().size() > 0
                    && ((ListRow) row).getAdapter().get(0) instanceof ContentData
                    && ((ContentData) ((ListRow) row).getAdapter().get(0)).type == type) return i;
        }
        return -1;
    }

    private Fragment open(ContentData.Type type) throws InterruptedException {
        ContentData card = (ContentData) ((ListRow) home.rowsAdapter.get(rowWith(type))).getAdapter().get(0);
        home.inlinePlayer.listener.onContentClicked(card);   // the inline info's details action
        for (int i = 0; i < 100 && controller.uiController.getCurrentFragment() == home; i++) StubApp.settle(1);
        return controller.uiController.getCurrentFragment();
    }

    @Test
    public void movieCardOpensTheMovieDetailsWithItsRef() throws Exception {
        Fragment details = open(ContentData.Type.VOD);
        assertTrue(String.valueOf(details), details instanceof MovieDetailsFragment);
        assertEquals("vod", details.getArguments().getString("reftype"));
        assertNotNull(details.getArguments().getString("refid"));
    }

    /** As the user does it: center on the focused home card shows its inline info, center on the info's action opens its details. */
    @Test
    public void centerOnTheFocusedCardShowsItsInfoAndTheInfoOpensItsDetails() throws Exception {
        android.view.View card = activity.getWindow().getDecorView().findFocus();
        ContentData item = (ContentData) ((ListRow) home.rowsAdapter.get(home.modules.getSelectedPosition())).getAdapter().get(0);
        StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 100 && activity.getWindow().getDecorView().findFocus() == card; i++) StubApp.settle(1);
        android.view.View action = activity.getWindow().getDecorView().findFocus();
        assertEquals("button_watch", activity.getResources().getResourceEntryName(action.getId()));
        assertTrue(home.inlinePlayer.isActive());
        StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 100 && controller.uiController.getCurrentFragment() == home; i++) StubApp.settle(1);
        Fragment details = controller.uiController.getCurrentFragment();
        assertTrue(String.valueOf(details), details instanceof app.ondemand.shows.DetailsSeriesEpisodeFragment);
        assertEquals(item.refId != null ? item.refId : item.id, details.getArguments().getString("refid"));
    }

    /** The rows of a details page (the season row, the episode rows, the related row), by their item classes. */
    private static java.util.List<ListRow> rows(app.details.DetailsFragment details) {
        java.util.List<ListRow> rows = new java.util.ArrayList<>();
        androidx.leanback.widget.ObjectAdapter adapter = details.rowsFragment == null ? null : details.rowsFragment.getAdapter();
        for (int i = 0; adapter != null && i < adapter.size(); i++) {
            if (adapter.get(i) instanceof ListRow) rows.add((ListRow) adapter.get(i));
        }
        return rows;
    }

    /** An episode's details show its series' seasons and the chosen season's episodes (the season search pages its episodes). */
    @Test
    public void episodeDetailsShowTheSeasonsAndTheSeasonsEpisodes() throws Exception {
        StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 100 && !"button_watch".equals(focusedName()); i++) StubApp.settle(1);
        StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 100 && controller.uiController.getCurrentFragment() == home; i++) StubApp.settle(1);
        app.details.DetailsFragment details = (app.details.DetailsFragment) controller.uiController.getCurrentFragment();
        for (int i = 0; i < 300 && rows(details).size() < 2; i++) StubApp.settle(1);
        java.util.List<ListRow> rows = rows(details);
        assertTrue(String.valueOf(rows), rows.size() >= 2);
        assertTrue(rows.get(0).getAdapter().get(0) instanceof app.seasons.SeasonItem);
        assertEquals("1", ((app.seasons.SeasonItem) rows.get(0).getAdapter().get(0)).seasonNumber);
        assertTrue(rows.get(1).getAdapter().get(0) instanceof ContentData);
        assertEquals(ContentData.ContentType.EPISODE, ((ContentData) rows.get(1).getAdapter().get(0)).contentType);
    }

    private String focusedName() {
        android.view.View focus = activity.getWindow().getDecorView().findFocus();
        return focus == null || focus.getId() == android.view.View.NO_ID ? null : activity.getResources().getResourceEntryName(focus.getId());
    }
}
