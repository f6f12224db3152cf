/*
 * Runs the guide's real app code under Robolectric against the stub server. Each test starts the
 * server, builds a fresh app and loads the guide, then checks one of these: the EPG store, the
 * phone guide grid that LiveContainerFragment draws, favourites-only mode, the client config's
 * genre filter, or what a tap on a program opens. The tests share settle, which alternates
 * main-looper idling with real sleeps so that background loads can post their results. They also
 * share the view-tree searches findText, collectTextViews and collectTexts, which other test
 * classes call too. The server is stopped after every test.
 */
package com.symerex.client.connect.core.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.binders.TaggedDispatcher;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.favorites.FavoritesManager;
import com.symerex.client.connect.core.sequencer.tasks.LoadClientConfigTask;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.epg.LiveContainerFragment;
import com.symerex.client.connect.mobile.epg.filter.EPGFilterActivity;
import com.symerex.client.connect.mobile.epg.filter.EPGFilterListFragment;
import com.symerex.client.connect.start.StartApp;
import com.symerex.client.rest.data.FavoriteData;
import com.symerex.client.rest.data.liteEpg.LiteProgramData;
import com.symerex.client.util.TimeUtils;

import java.util.ArrayList;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.recyclerview.widget.RecyclerView;

import io.objectbox.Box;

import stubs.server.StubApp;
import stubs.server.StubServer;

/** The guide's jobs in the real app against the stand-in: the lineup and programs into the EPG store, the phone guide grid, favourites. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// by name: the tap test, which signs the user out, runs last (a start after it waited now and then on a sign-in left
// in the login queue, and the guide grid then showed no programs)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class EpgJobsTest {
    /**
     * The channel manager returned by the guide load in setUp, through which tests read the sorted
     * channels and the stored programs.
     */
    private EpgChannelManager guide;

    @Before
    public void setUp() throws Exception {
        // The server's address is written before the app starts so that the fresh app's graph
        // points at it.
        StartApp.writeBaseUrlBeforeStart(StubServer.start());
        StubApp.freshApp();   // not what an earlier test's app left (its graph read another base URL)
        guide = stubs.server.StubApp.loadGuide("ch-104");   // the start-up task InitializeEpgDataLoader's load
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Each round idles the main looper for 100 ms of simulated time and then sleeps 50 ms of real
     * time, so work on other threads can post to the looper before the next idle. 20 rounds give
     * about one second of real waiting.
     */
    static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void lineupAndProgramsAreFetchedIntoTheEpgStore() throws Exception {
        List<Long> numbers = new ArrayList<>();
        for (Channel c : guide.getSortedChannels()) numbers.add(c.channelNumber);
        // Channels are expected in ascending channel number.
        assertEquals(List.of(101L, 102L, 103L, 104L), numbers);
        LiteProgramData now = guide.getLiteProgram("ch-104");
        assertNotNull("the batch loader stored the programs of the first window", now);
        assertEquals("ch-104", now.getChannelId());
        // The stored program for ch-104 must be the one airing now: it starts at or before the
        // current time and ends strictly after it.
        assertTrue(now.getStartTime() <= TimeUtils.now() && TimeUtils.now() < now.getEndTime());
    }

    /** A new lineup (setChannels) replaces the sorted channels that an earlier lookup built. */
    @Test
    public void newChannelsReplaceTheSortedChannels() throws Exception {
        // A copy, because subList is only a view onto the manager's list; setChannels gets a list
        // of its own.
        List<Channel> two = new ArrayList<>(guide.getSortedChannels().subList(0, 2));
        guide.setChannels(two);
        // List equality compares element by element, so the order must match as well.
        assertEquals(two, guide.getSortedChannels());
    }

    @Test
    public void phoneGuideGridShowsEachChannelWithWhatIsOnNow() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LiveContainerFragment()).commitNow();
        // the grid, its rows, then the stored programs in their placeholders come as the loads end: wait until they show
        for (int i = 0; i < 400 && !showsWhatIsOnNow(activity.findViewById(R.id.content)); i++) settle(1);
        EpgContentView grid = activity.findViewById(R.id.content);
        List<String> headers = new ArrayList<>();
        int shown = 0;
        // Row i is matched with channel i of getSortedChannels, so the rows must follow the sorted
        // order. Child 0 is the header text and child 1 holds the program cells.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            headers.add(((TextView) row.getChildAt(0)).getText().toString());
            List<String> names = programNames(row);
            Channel channel = guide.getSortedChannels().get(i);
            assertTrue(names.toString(), names.contains(guide.getLiteProgram(channel.id).getName()));
            // Counts real program cells only, leaving out the placeholder text.
            shown += (int) names.stream().filter(n -> !n.equals("No Programming Available")).count();
        }
        assertEquals("the first load shows every channel", List.of("101  Harbor News", "102  Summit Sports", "103  Meadow Kids", "104  Cinema Vault"), headers);
        // With four rows, more than four real cells means that at least one row shows a program
        // besides the current one.
        assertTrue("the stored programs fill the rows' placeholders, not only the ones on now", shown > headers.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_bar).getVisibility());
    }

    private static List<String> programNames(ViewGroup row) {
        // Assumes the row layout: child 1 is a group whose children are all TextViews, one per
        // program cell. Any other child type throws ClassCastException.
        ViewGroup programs = (ViewGroup) row.getChildAt(1);
        List<String> names = new ArrayList<>();
        for (int k = 0; k < programs.getChildCount(); k++) names.add(((TextView) programs.getChildAt(k)).getText().toString());
        return names;
    }

    /** The grid shows a row for each of the four channels, each with the program on now in the EPG store, and more stored programs than those. */
    private boolean showsWhatIsOnNow(EpgContentView grid) {
        if (grid == null || grid.getChildCount() < 4) return false;
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            LiteProgramData now = guide.getLiteProgram(guide.getSortedChannels().get(i).id);
            List<String> names = programNames((ViewGroup) grid.getChildAt(i));
            // A channel with no stored current program also counts as not ready, so the caller's
            // wait keeps polling.
            if (now == null || !names.contains(now.getName())) return false;
            shown += (int) names.stream().filter(n -> !n.equals("No Programming Available")).count();
        }
        // Uses the same threshold as the test's final check: more real cells than rows.
        return shown > grid.getChildCount();
    }

    @Test
    public void favouritesOnlyModeKeepsOnlyTheFavouritesThatCanBeWatched() throws Exception {
        FavoritesManager favorites = AppManager.dependencies.getFavoritesManager();
        @SuppressWarnings("unchecked")
        Box<FavoriteData> box = (Box<FavoriteData>) ((TaggedDispatcher) field(favorites, "repository")).target;
        box.put(new FavoriteData("ch-101", AppManager.dependencies.getProfileManager().getActiveProfileId(), 1L));
        // The mode is set before the activity is built, so the first guide load already filters.
        EpgStateHolder.getInstance().setFavoriteOnly(true);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LiveContainerFragment()).commitNow();
            // An empty grid cannot be told apart from one that has not loaded yet, so this waits a
            // fixed 30 rounds instead of polling.
            settle(30);
            EpgContentView grid = activity.findViewById(R.id.content);
            // the favourite ch-101 is in no bought package: the guide keeps no row
            assertEquals(0, grid.getChildCount());
            EpgStateHolder.getInstance().setFavoriteOnly(false);   // the mode's switch reloads the guide
            // Polls up to 200 rounds until the unfiltered guide shows all four rows.
            for (int i = 0; i < 200 && grid.getChildCount() < 4; i++) settle(1);
            assertEquals(4, grid.getChildCount());
        } finally {
            // Resets the mode on the shared holder even when an assertion fails, because
            // getInstance() returns the same object to later tests.
            EpgStateHolder.getInstance().setFavoriteOnly(false);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void guideFilterOfTheClientConfigListsTheProgramsOfItsGenre() throws Exception {
        // Runs before the activity is built, so the config's filters are in place when the guide
        // first draws.
        StubApp.run(new LoadClientConfigTask(RuntimeEnvironment.getApplication(), AppManager.component.getClientConfig()));   // the start's step
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LiveContainerFragment()).commitNow();
        settle(5);
        activity.findViewById(R.id.media_controller_replacement_button).performClick();   // the guide's filter button
        // Waits, for at most 200 rounds, until the latest dialog holds the filter list and
        // position 1 has a bound view holder, which the click below needs.
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.epg_filter_list) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.epg_filter_list)).findViewHolderForAdapterPosition(1) != null); i++) settle(1);
        RecyclerView filters = ShadowDialog.getLatestDialog().findViewById(R.id.epg_filter_list);
        // the filters the client config lists (the stand-in's live_filters)
        assertEquals(4, filters.getAdapter().getItemCount());
        // Position 1 is the second filter. Its name view starts EPGFilterActivity through an
        // intent that Robolectric records instead of launching.
        filters.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.epg_filter_name).performClick();
        Intent link = Shadows.shadowOf(activity).getNextStartedActivity();
        // Resolving through the package manager makes the check hold for implicit intents as well
        // as explicit ones.
        assertEquals(EPGFilterActivity.class.getName(), activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // The filter screen is built from the recorded intent, so it gets the extras that the
        // click put in.
        EPGFilterActivity screen = Robolectric.buildActivity(EPGFilterActivity.class, link).setup().get();
        assertEquals("News", ((TextView) screen.findViewById(R.id.txtToolbarTitle)).getText().toString());
        assertEquals("Guide/News", screen.getScreenName());
        RecyclerView list = screen.findViewById(R.id.list);
        // Waits until the adapter exists and has items, then reads the texts of the children laid
        // out so far.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) settle(1);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) collectTexts(list.getChildAt(i), shown);
        assertTrue(shown.toString(), shown.contains("Harbor Tonight"));
        assertFalse("only the News programs: " + shown, shown.contains("Summit Football Live"));
    }

    @Test
    public void tappingAGuideProgramOpensWhatItIs() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LiveContainerFragment()).commitNow();
        settle(20);
        EpgContentView grid = activity.findViewById(R.id.content);
        // Waits up to 200 rounds for the Pond Friends cell before any tap.
        for (int i = 0; i < 200 && findText(grid, "Pond Friends") == null; i++) settle(1);
        // Each call removes one recorded intent, so draining them leaves only what the taps start
        // for the checks below.
        while (Shadows.shadowOf(activity).getNextStartedActivity() != null) { }   // what the screen opened before the taps
        // a TBA placeholder that does not air now: nothing to open (one airing now plays its channel live)
        List<TextView> placeholders = new ArrayList<>();
        collectTextViews(grid, "No Programming Available", placeholders);
        // Each placeholder is a child of a RecyclerView whose view holder carries its program. The
        // first placeholder that does not air now is clicked, and get() throws if every
        // placeholder airs now.
        placeholders.stream().filter(t -> !((ChannelRow.ProgramViewHolder) ((RecyclerView) t.getParent()).getChildViewHolder(t)).program.isOnNow())
                .findFirst().get().performClick();
        settle(3);
        // A null here means the tap recorded no intent at all.
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
        findText(grid, "Pond Friends").performClick();   // ch-103, in an hour: its details are fetched and opened
        // The tap records the tapped program as the controller's focused program.
        assertEquals("Pond Friends", grid.epgController.focusedProgram.getData().getName());
        // peek leaves the intent in place for the get below; this polls for up to 100 rounds.
        for (int i = 0; i < 100 && Shadows.shadowOf(activity).peekNextStartedActivity() == null; i++) settle(1);
        // the open path (ContentNavigator.openContent) opens the program's page by its details link (its shared ref's), not to play
        android.content.Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        assertTrue(page.toUri(0), page.getDataString().contains("sharedref/s-pond") && !page.getBooleanExtra("should_start_playback", false));
        assertEquals(com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity.class.getName(),
                activity.getPackageManager().resolveActivity(page, 0).activityInfo.name);
        // The logged referrer carries the title of the program's channel, which is 103 Meadow Kids
        // in the grid headers.
        assertEquals("Meadow Kids", AppLogger.getInstance().getReferrer().ReferrerSourceTitle);
    }

    static TextView findText(View v, String text) {
        // Searches depth first and returns the first match in child order. contentEquals compares
        // characters, so styled text still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = findText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    static void collectTextViews(View v, String text, List<TextView> out) {
        // Unlike findText it does not stop at the first match: every TextView with exactly this
        // text is added, in depth-first order.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTextViews(((ViewGroup) v).getChildAt(i), text, out);
    }

    public static void collectTexts(View v, List<String> out) {
        // Adds the text of every TextView in the tree, depth first, empty ones included.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void favouritesAreListedForTheActiveProfileUntilRemoved() throws Exception {
        FavoritesManager favorites = AppManager.dependencies.getFavoritesManager();
        // The same reflective read as field(), written out against the field that FavoritesManager
        // declares.
        Field store = FavoritesManager.class.getDeclaredField("repository");
        store.setAccessible(true);
        Box<FavoriteData> box = (Box<FavoriteData>) ((TaggedDispatcher) store.get(favorites)).target;
        String profile = AppManager.dependencies.getProfileManager().getActiveProfileId();
        // a favourite is stored as the guide's favourite flip (core.epg.ClickHandler) stores it
        long kids = box.put(new FavoriteData("ch-103", profile, 1L));
        // A favourite stored under another profile id, which the manager must leave out.
        box.put(new FavoriteData("ch-101", "another-profile", 1L));

        // Only the active profile's favourite is listed.
        assertEquals(Set.of("ch-103"), favorites.getFavoriteChannelIds());
        assertTrue(favorites.isFavoriteChannel("ch-103"));
        assertFalse("another profile's favourite is not this one's", favorites.isFavoriteChannel("ch-101"));
        assertFalse("no favourite channel is offered while nothing is bought", favorites.getHasOfferedFavorite());
        // Removes by the id that put returned. The other profile's entry is still stored, so a
        // false hasFavorites shows that it also counts only the active profile.
        box.remove(kids);
        assertFalse(favorites.hasFavorites());
    }
}
