package playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import app.deeplink2.DeepLinkBuilder;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.tasks.InitializeRecordingManager;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.session.State;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.tv.TVMainActivity;
import com.symerex.client.connect.tv.TvControllerFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** The TV player through the app's own code, with the real Application on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
public class TvPlayerJobsTest {

    @After
    public void tearDown() {
        stubs.server.StubServer.paidForTest(false);
        System.clearProperty("stubserver.data");
        SignedInApp.stop();
        // the recordings this app loaded: the next test's sign-in would count them as loaded (recordingsLoaded) and load none
        RecordingManager.recordingStorage.clearAll();
        RecordingManager.recordingsLoaded = false;
    }

    /** The signed-in app with its media, and the recording store loaded as the login sequence's InitializeRecordingManager does (the post-roll looks for the next episode there). */
    private static void startWithRecordings() throws Exception {
        Application application = SignedInApp.start();
        SignedInApp.initMedia(application);
        new InitializeRecordingManager(RecordingManager.INSTANCE, AppManager.dependencies.getAuthController(),
                AppManager.dependencies.getProfileManager(), AppManager.dependencies.refreshPolicyHandlerProvider.get(),
                AppPreferences.getInstance(), application).execute();
    }

    @Test
    public void anOnDemandEpisodePlaysToItsEndInTheTvPlayerAndThePostRollIsPrepared() throws Exception {
        startWithRecordings();
        Robolectric.buildActivity(TVMainActivity.class).setup();
        // the TV main screen's background player made the session on screen
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();

        List<String> played = playedWhilePlaying(session);
        session.playUri(Uri.parse(DeepLinkBuilder.buildPlaybackLink(MediaConstants.MEDIA_TYPE.VOD, "v-501", 0, false)), null);
        // ExoPlayer's clock is the looper's: time moves on while the stand-in serves the title's HLS media
        for (int i = 0; i < 400 && !(!played.isEmpty() && session.stateMachine.getState() == State.STOPPED); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertEquals(List.of("VodPlayer VOD"), played);
        assertEquals(State.STOPPED, session.stateMachine.getState());
        assertEquals("v-501", TvControllerFragment.postrollController.getModel().getCurrentEpisode().id);
        assertEquals("the upcoming offer: its series", "s-cove", TvControllerFragment.postrollController.getModel().getUpcomingEpisode().id);
    }

    /**
     * As a TV viewer (signed in through the start's "Who's watching?", the purchase active by the test's switch), channel
     * 101 tuned with the number keys plays in its live player (HarmonicSession); left for the background (the TV main
     * screen stopped), BackgroundPlaybackFragment.onStop's stop reaches the session, whose live player stops, and the
     * session is STOPPED; back (restarted and resumed), the TV main screen's resume (TvControllerFragment.resumePlayback)
     * looks up the program airing at the stored live time and plays ch-101 again.
     */
    @Test
    @Config(shadows = {LinkedMediaSession.Session.class, LinkedMediaSession.Controller.class, LinkedMediaSession.Transport.class})
    public void aLiveChannelPlaysInTheTvPlayerAndLeftForTheBackgroundStopsAndPlaysAgainOnReturn() throws Exception {
        TVMainActivity activity = signedInOnTheTv("ch-101");
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
        List<String> played = playedWhilePlaying(session);
        typeChannel101(activity);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the channel playing", () -> !played.isEmpty());
        assertEquals(List.of("HarmonicSession LIVE ch-101"), played);

        launched.pause().stop();
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the session stopped",
                () -> session.stateMachine.getState() == State.STOPPED && session.player == null);

        launched.restart().resume();
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("ch-101 playing again", () -> session.stateMachine.getState() == State.PLAYING
                && session.player != null && "ch-101".equals(session.getCurrentSession().getContent().getChannelId()));
    }

    /**
     * As a TV viewer watching channel 101 (purchase active by the test's switch): a rewind link from outside the app whose
     * duration is no whole number of seconds shows the link error, and the channel plays on.
     */
    @Test
    public void aRewindLinkWithAnUnreadableDurationShowsTheLinkErrorAndTheChannelPlaysOn() throws Exception {
        TVMainActivity activity = signedInOnTheTv("ch-101");
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
        tuneChannel101(activity, session);
        launched.pause().newIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse("symerexconnect://navigate/rewind?duration=1.5"))).resume();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("This content could not be opened.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(State.PLAYING, session.stateMachine.getState());
    }

    /**
     * What played (player, media type and channel), as the session reports to its callbacks while it plays: the
     * stand-in's short stream may end between two looks at the state, and the stop drops the player and the session.
     */
    public static List<String> playedWhilePlaying(app.media.session3.PlaybackSession session) {
        List<String> played = new ArrayList<>();
        session.addCallback((app.media.session3.PlaybackSession.SessionCallback) java.lang.reflect.Proxy.newProxyInstance(
                TvPlayerJobsTest.class.getClassLoader(), new Class<?>[]{app.media.session3.PlaybackSession.SessionCallback.class},
                (proxy, method, args) -> {
                    if (session.stateMachine.getState() == State.PLAYING && played.isEmpty()) {
                        com.symerex.client.connect.core.datasources.ContentData content = session.getCurrentSession().getContent();
                        String channel = content == null ? null : content.getChannelId();
                        played.add(session.player.getClass().getSimpleName() + " " + session.getCurrentSession().mediaType
                                + (channel == null ? "" : " " + channel));
                    }
                    return null;
                }));
        return played;
    }

    /**
     * As a TV viewer with the account's purchase active (the test's own switch): Play on the info of the home's My
     * Recordings card (Morning Tide 3x11, the account's rec-1) opens its details, whose Play plays it in the recording
     * player (CatchupPlayer, on the recording URL template) full screen (the details closed, the home hidden over the
     * player); at its end the post-roll screen offers the next recorded episode of its series (3x12, rec-3, here also
     * recorded), whose Play next plays it.
     */
    @Test
    public void aRecordedEpisodePlaysToItsEndInTheTvPlayerAndItsNextRecordedEpisodeIsOffered() throws Exception {
        stubs.server.StubApp.dataWithList("recordings.json", list -> list.add(com.google.gson.JsonParser.parseString(
                "{\"recording_id\": \"rec-3\", \"profile_id\": \"prof-1\", \"program_id\": \"p-1002\", \"recording_type\": \"single\"}")));
        TVMainActivity activity = signedInOnTheTv("ch-101");   // the recording plays on its channel, which the session finds in the guide
        app.cymevan.SectionsBaseFragment home = (app.cymevan.SectionsBaseFragment) screen(activity);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the home's rows", () -> home.rowsAdapter != null && home.rowsAdapter.size() == 6);
        home.modules.getRowsSupportFragment().setSelectedPosition(3, false);   // the user moves down to My Recordings
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the recording's card", () -> com.symerex.client.connect.tv.TvShellJobsAppTest.card(home.requireView(), c -> "p-1001".equals(c.id)) != null);
        com.symerex.client.connect.tv.TvShellJobsAppTest.card(home.requireView(), c -> "p-1001".equals(c.id)).requestFocus();
        com.symerex.client.connect.start.StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        java.util.function.Supplier<android.view.View> play = () -> activity.getWindow().getDecorView().findFocus() == null ? null
                : ((android.view.View) activity.getWindow().getDecorView().findFocus().getParent()).findViewById(com.symerex.client.connect.mobile.R.id.button_play);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the info's Play", () -> play.get() != null && play.get().getVisibility() == android.view.View.VISIBLE);
        play.get().performClick();
        java.util.function.Supplier<android.view.View> detailsPlay = () -> screen(activity) instanceof app.ondemand.shows.DetailsSeriesEpisodeFragment
                && screen(activity).getView() != null ? screen(activity).getView().findViewById(com.symerex.client.connect.mobile.R.id.button_play) : null;
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the details' Play", () -> detailsPlay.get() != null && detailsPlay.get().getVisibility() == android.view.View.VISIBLE);
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
        List<String> played = recordingsPlayed(session);
        detailsPlay.get().performClick();
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the recording playing", () -> !played.isEmpty());
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("full screen", () -> screen(activity) == home && home.isHidden());

        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the post-roll screen", () -> screen(activity) instanceof postroll.PostrollFragment
                && screen(activity).getView() != null);
        postroll.PostrollModel model = ((postroll.PostrollFragment) screen(activity)).getModel();
        assertEquals(List.of("rec-1"), played);
        assertEquals("p-1001", model.getCurrentEpisode().program.id);
        assertEquals("p-1002", model.getNextEpisode().program.id);
        List<String> next = recordingsPlayed(session);
        android.view.ViewGroup offer = (android.view.ViewGroup) screen(activity).getView();
        assertEquals(model.getNextEpisode().title, ((android.widget.TextView) offer.getChildAt(0)).getText().toString());
        offer.getChildAt(1).performClick();   // Play next
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the next episode playing", () -> !next.isEmpty());
        assertEquals(List.of("rec-3"), next);
    }

    /** The recordings the session plays in the recording player, as it reports to its callbacks while it plays (the short stream may end between two looks at the state). */
    private static List<String> recordingsPlayed(app.media.session3.PlaybackSession session) {
        List<String> played = new ArrayList<>();
        session.addCallback((app.media.session3.PlaybackSession.SessionCallback) java.lang.reflect.Proxy.newProxyInstance(TvPlayerJobsTest.class.getClassLoader(),
                new Class<?>[]{app.media.session3.PlaybackSession.SessionCallback.class}, (proxy, method, args) -> {
                    if (session.stateMachine.getState() == State.PLAYING && played.isEmpty() && session.player instanceof app.harmonic.CatchupPlayer)
                        played.add(session.getCurrentSession().channelContent.recording.id);
                    return null;
                }));
        return played;
    }

    /**
     * As a TV viewer, with the account's purchase active (the test's own switch) and the programs airing now rated TV-MA
     * (above the profile's limit: the stand-in blocks the ratings above TV-14): Watch on the home's first card (Harbor
     * Tonight, on now on ch-101) and Watch on its details run the playback chain, whose parental stage asks for the PIN
     * over the player (nothing plays); a wrong PIN is refused with the app's alert, which says so (still the PIN
     * challenge, nothing plays); the account's PIN (1234) lets the channel play live.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void onTheTvABlockedProgramAsksForThePinRefusesAWrongOneAndPlaysAfterTheRightOne() throws Exception {
        stubs.server.StubApp.dataWithList("programs.json", list -> list.forEach(p -> p.getAsJsonObject().addProperty("child_protection_rating", "TV-MA")));
        TVMainActivity activity = signedInOnTheTv("ch-101");   // the start's guide load: the program plays on its channel, found there
        com.symerex.client.connect.start.StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the info's Watch", () -> watch(activity.getWindow().getDecorView().findFocus()) != null);
        watch(activity.getWindow().getDecorView().findFocus()).performClick();
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the details' Watch", () -> screen(activity) instanceof app.ondemand.shows.DetailsSeriesEpisodeFragment
                && screen(activity).getView() != null && watch(screen(activity).getView()) != null);
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
        List<String> played = playedWhilePlaying(session);
        watch(screen(activity).getView()).performClick();
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the PIN challenge", () -> screen(activity)
                instanceof com.symerex.client.connect.tv.settings.parental.PinChallengeFragment && screen(activity).getView() != null);
        assertEquals("nothing plays before the PIN", List.of(), played);
        androidx.fragment.app.Fragment challenge = screen(activity);
        // the start's alerts (location, then the queued emergency alert) closed with OK as a viewer does: one showing would drop the refusal
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the start's alerts, closed", () -> {
            if (alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing())
                alert.AlertState.currentDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            return !(alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing()) && alert.AlertDialogBase.manager.getQueuedAlerts().isEmpty();
        });
        com.symerex.client.connect.tv.TvShellJobsAppTest.typePin(challenge, "5678");
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the wrong PIN's refusal", () -> alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing());
        assertEquals("Something went wrong", org.robolectric.Shadows.shadowOf(alert.AlertState.currentDialog).getTitle().toString());
        assertEquals("The PIN could not be accepted. Check it and try again.", org.robolectric.Shadows.shadowOf(alert.AlertState.currentDialog).getMessage().toString());
        assertEquals("a wrong PIN stays on the PIN challenge", challenge, screen(activity));
        assertEquals("nothing plays after a wrong PIN", List.of(), played);
        alert.AlertState.currentDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        com.symerex.client.connect.tv.TvShellJobsAppTest.typePin(screen(activity), "1234");
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the channel playing", () -> !played.isEmpty());
        assertEquals(List.of("HarmonicSession LIVE ch-101"), played);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the PIN challenge closed", () ->
                !(screen(activity) instanceof com.symerex.client.connect.tv.settings.parental.PinChallengeFragment));
    }

    /**
     * As a TV viewer watching channel 101 full screen (tuned with the number keys, purchase active by the test's switch),
     * with ch-103's programs rated TV-MA (above the profile's limit): channel up onto ch-103 asks for the PIN over the
     * player, naming the blocked program (Little Lanterns, on now on ch-103, not ch-101's Harbor Tonight) and its rating.
     */
    @Test
    public void withAChannelFullScreenChannelUpOntoABlockedProgramAsksForThePinNamingItAndItsRating() throws Exception {
        stubs.server.StubApp.dataWithList("programs.json", list -> list.forEach(p -> {
            if ("ch-103".equals(p.getAsJsonObject().get("channel_id").getAsString())) p.getAsJsonObject().addProperty("child_protection_rating", "TV-MA");
        }));
        TVMainActivity activity = signedInOnTheTv("ch-101");
        tuneChannel101(activity, app.media.PlaybackSession.getInstance().getSession());
        backToFullScreen(activity);

        com.symerex.client.connect.start.StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_CHANNEL_UP);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the PIN challenge", () -> screen(activity)
                instanceof com.symerex.client.connect.tv.settings.parental.PinChallengeFragment && screen(activity).getView() != null);
        com.symerex.client.connect.tv.settings.parental.PinChallengeFragment challenge = (com.symerex.client.connect.tv.settings.parental.PinChallengeFragment) screen(activity);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the header's program", () -> challenge.mHeaderVH.getTitleTextView().getText().length() > 0);
        assertEquals("Little Lanterns", challenge.mHeaderVH.getTitleTextView().getText().toString());
        assertEquals("Enter your PIN to watch this TV-MA rated content.", challenge.binding.messageView.getText().toString());
    }

    /**
     * As a TV viewer watching channel 101 full screen (purchase active by the test's switch) on a lineup of that channel
     * alone: channel up finds no next channel, and the key's release tunes channel 101 again.
     */
    @Test
    public void withTheOnlyChannelFullScreenChannelUpFindsNoNextChannelAndTunesItAgain() throws Exception {
        stubs.server.StubApp.dataWithList("channels.json", list -> {
            for (int i = list.size() - 1; i >= 0; i--) if (!"ch-101".equals(list.get(i).getAsJsonObject().get("channel_id").getAsString())) list.remove(i);
        });
        TVMainActivity activity = signedInOnTheTv("ch-101");
        tuneChannel101(activity, app.media.PlaybackSession.getInstance().getSession());
        backToFullScreen(activity);
        List<String> tuned = new ArrayList<>();
        app.playback5.ChannelChangeHelper helper = ((app.screens.PlaybackBaseFragment) screen(activity)).getChannelChangeHelper();
        ((io.reactivex.rxjava3.subjects.PublishSubject<?>) helper.getChannelSubject().getThird())
                .subscribe(c -> tuned.add(((com.symerex.client.connect.core.epg.Channel) c).id));

        com.symerex.client.connect.start.StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_CHANNEL_UP);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("a channel tuned", () -> !tuned.isEmpty());
        assertEquals(List.of("ch-101"), tuned);
    }

    /**
     * As a TV viewer, with the account's purchase active (the test's own switch): the channel entry's back (a TV
     * screen's number keys) opens the catch-up guide; a click on a past airing of a catch-up channel (the newest of
     * ch-101's) opens it as the TV opens content (ContentNavigator.openContent) and it plays in the recording player
     * (CatchupPlayer) on its channel.
     */
    @Test
    public void aPastAiringChosenInTheTvCatchUpGuidePlays() throws Exception {
        TVMainActivity activity = signedInOnTheTv("ch-104");
        TvControllerFragment controller = activity.getController();
        new ui.channelnumber.ChannelNumberPresenter(controller, controller.uiController).handleBack();
        java.util.function.Supplier<app.dispatch4.EpgGuideFragment> guide = () -> screen(activity) instanceof com.symerex.client.connect.tv.live.LiveTvFragment && screen(activity).isAdded()
                && !screen(activity).getChildFragmentManager().getFragments().isEmpty()
                ? (app.dispatch4.EpgGuideFragment) screen(activity).getChildFragmentManager().getFragments().get(0) : null;
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("ch-101's catch-up airings", () -> guide.get() != null && guide.get().getRowViewHolder(0) != null
                && ((app.dispatch4.CatchupPresenter.ViewHolder) guide.get().getRowViewHolder(0)).getGridView().getChildCount() > 0);
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
        List<String> played = playedWhilePlaying(session);
        // the row's first card, its presenter's view (in leanback's shadow container)
        ((androidx.leanback.widget.ShadowOverlayContainer) ((app.dispatch4.CatchupPresenter.ViewHolder) guide.get().getRowViewHolder(0))
                .getGridView().getChildAt(0)).getWrappedView().performClick();

        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the airing playing", () -> !played.isEmpty());
        assertEquals(List.of("CatchupPlayer RECORDING ch-101"), played);
        // it plays on from the airing's start (the player's wall-clock media time), a few seconds of the main looper's clock later
        long start = session.getCurrentSession().catchupContent.program.start_time;
        for (int i = 0; i < 400 && !(session.player.getMediaTime2() > start + 2); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("media time " + session.player.getMediaTime2() + " past the airing's start " + start, session.player.getMediaTime2() > start + 2);
        assertEquals(State.PLAYING, session.stateMachine.getState());
    }

    /**
     * As a TV viewer on the home, with the account's purchase active (the test's own switch): the remote's number keys
     * 1 0 1, which the home does not take, go to the TV main screen's channel-number entry, which tunes channel 101
     * (ch-101) live in the TV main screen's player once the typing stops.
     */
    @Test
    public void onTheTvHomeTheNumberKeysTuneTheTypedChannel() throws Exception {
        TVMainActivity activity = signedInOnTheTv("ch-101");   // the start's guide load: the typed number is looked up there
        List<String> played = playedWhilePlaying(app.media.PlaybackSession.getInstance().getSession());
        typeChannel101(activity);
        assertEquals("101", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());   // the entry shows the typed number
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the typed channel playing", () -> !played.isEmpty());
        assertEquals(List.of("HarmonicSession LIVE ch-101"), played);
    }

    /**
     * As a TV viewer watching a channel (tuned with the number keys, the account's purchase active by the test's switch),
     * with the client config's inactivity timeout at 1 s: the standby screen comes over the player, which it pauses;
     * Continue closes it and the channel plays on.
     */
    @Test
    @Config(shadows = {LinkedMediaSession.Session.class, LinkedMediaSession.Controller.class, LinkedMediaSession.Transport.class})
    public void afterTheInactivityTimeoutTheStandbyScreenPausesTheChannelAndContinuePlaysOn() throws Exception {
        stubs.server.StubApp.dataWith("config.json", c -> {
            c.getAsJsonObject("client_config").addProperty("standby_timer_sec", 1);
            c.getAsJsonObject("client_config").addProperty("standby_ui_timeout_sec", 600);
        });
        TVMainActivity activity = signedInOnTheTv("ch-101");
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
        tuneChannel101(activity, session);

        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the standby screen over the paused player",
                () -> screen(activity) instanceof app.playback5.StandbyFragment && session.player != null
                        && session.player.player.getState() == com.symerex.client.mediaengine.PlayerState.PAUSED);
        app.playback5.StandbyFragment standby = (app.playback5.StandbyFragment) screen(activity);
        standby.requireView().findViewById(com.symerex.client.connect.mobile.R.id.continue_button).performClick();
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the channel playing on", () -> !(screen(activity) instanceof app.playback5.StandbyFragment)
                && session.player != null && session.player.player.getState() == com.symerex.client.mediaengine.PlayerState.PLAY);
        assertEquals("ch-101", session.getCurrentSession().getContent().getChannelId());
    }

    /** A standby screen shown without a host screen (uiInterface null, which its onStart allows) closes without a crash. */
    @Test
    public void aStandbyScreenWithoutAHostClosesWithoutACrash() throws Exception {
        startWithRecordings();
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        app.playback5.StandbyFragment standby = new app.playback5.StandbyFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, standby).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(standby).commitNow();
        assertTrue(!standby.isAdded());
    }

    /**
     * As a TV viewer watching channel 101 full screen (tuned with the number keys, purchase active by the test's switch):
     * the center key opens the playback controls and pauses the channel, their label saying "Paused" once the player has
     * paused; the remote's stop key then stops it, the label saying "Stopped".
     */
    @Test
    @Config(shadows = {LinkedMediaSession.Session.class, LinkedMediaSession.Controller.class, LinkedMediaSession.Transport.class})
    public void inFullScreenTheControlsPauseAndStopTheChannelAndTheirLabelFollowsThePlayer() throws Exception {
        TVMainActivity activity = signedInOnTheTv("ch-101");
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
        tuneChannel101(activity, session);
        backToFullScreen(activity);

        com.symerex.client.connect.start.StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the controls", () -> screen(activity) instanceof app.playback5.PlaybackControlsFragment);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the channel paused", () -> session.player != null
                && session.player.player.getState() == com.symerex.client.mediaengine.PlayerState.PAUSED);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.widget.TextView label = (android.widget.TextView) ((app.playback5.PlaybackControlsFragment) screen(activity)).controlsView.getRoot().getChildAt(0);
        assertEquals("Paused", label.getText().toString());

        com.symerex.client.connect.start.StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_MEDIA_STOP);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the channel stopped", () -> session.stateMachine.getState() == State.STOPPED);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("Stopped", label.getText().toString());
    }

    /**
     * As a TV viewer watching channel 101 full screen (tuned with the number keys, the home hidden by back, purchase active
     * by the test's switch), paused after 22 s of it: the remote's rewind shows the controls 10 s back in the channel's
     * buffer, and D-pad left right after it 10 s earlier again, stepping from the position the rewind's seek published.
     */
    @Test
    @Config(shadows = {LinkedMediaSession.Session.class, LinkedMediaSession.Controller.class, LinkedMediaSession.Transport.class})
    public void inFullScreenOnAPausedChannelRewindThenLeftStepTenSecondsBackEach() throws Exception {
        TVMainActivity activity = signedInOnTheTv("ch-101");
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
        tuneChannel101(activity, session);
        backToFullScreen(activity);
        // the stand-in's stream starts at the tune, and seeks past the wall clock's now go live: both clocks move on
        for (int i = 0; i < 22; i++) { Thread.sleep(700); org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); }
        com.symerex.client.connect.start.StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        android.support.v4.media.session.MediaControllerCompat media = app.media.PlaybackSession.getInstance().getMediaController();
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("paused", () -> media.getPlaybackState().getState() == android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED);
        long paused = session.player.getMediaTime2(), shown = media.getPlaybackState().getPosition() / 1000;

        com.symerex.client.connect.tv.TvDetailsJobsTest.press(activity, android.view.KeyEvent.KEYCODE_MEDIA_REWIND, android.view.View.FOCUS_LEFT);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.widget.TextView position = (android.widget.TextView) ((app.playback5.PlaybackControlsFragment) screen(activity)).controlsView.getRoot().getChildAt(1);
        assertEquals(String.format("%d:%02d:%02d", (shown - 10) / 3600, (shown - 10) / 60 % 60, (shown - 10) % 60), position.getText().toString());
        com.symerex.client.connect.tv.TvDetailsJobsTest.press(activity, android.view.KeyEvent.KEYCODE_DPAD_LEFT, android.view.View.FOCUS_LEFT);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(paused - 20, session.player.getMediaTime2());
    }

    /**
     * As a TV viewer watching channel 101 (tuned with the number keys, purchase active by the test's switch): back on the
     * home hides it over the player (full-screen TV), and the remote's channel up then tunes the lineup's next channel
     * the account can play, ch-103 (ch-102 is the Sports Pack's, not bought), the loading screen given that channel, its
     * header naming it (its call sign, MDWK), and hidden again once it plays.
     */
    @Test
    public void withAChannelFullScreenChannelUpTunesTheNextChannel() throws Exception {
        TVMainActivity activity = signedInOnTheTv("ch-101");
        app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
        tuneChannel101(activity, session);
        backToFullScreen(activity);

        app.playback5.LoadingFragment loading = activity.getController().uiController.getLoadingFragment();
        List<String> loadingShown = new ArrayList<>();
        com.symerex.client.connect.start.StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_CHANNEL_UP);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the next channel playing", () -> {
            if (!loading.isHidden() && loading.contentData != null)
                loadingShown.add(loading.contentData.getChannelId() + " " + loading.headerViewHolder.getChannelNameTextView().getText());
            return session.stateMachine.getState() == State.PLAYING
                    && "ch-103".equals(session.getCurrentSession().getContent().getChannelId());
        });
        assertTrue("the loading screen showed ch-103 while it tuned: " + loadingShown, loadingShown.contains("ch-103 MDWK"));
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the loading screen hidden once ch-103 plays", loading::isHidden);
    }

    /**
     * As a TV viewer with the purchase active and the account's streams all taken (two other devices of the account play):
     * channel 101 tuned with the number keys is refused by the stream manager (412), and the TV player shows the stream
     * limit's alert; its OK closes it and frees the player's alert (BackgroundPlaybackFragment.activeDialog).
     */
    @Test
    @Config(shadows = {LinkedMediaSession.Session.class, LinkedMediaSession.Controller.class, LinkedMediaSession.Transport.class})
    public void atTheAccountsStreamLimitTheTvPlayersAlertSaysSoAndItsOkClosesIt() throws Exception {
        TVMainActivity activity = signedInOnTheTv("ch-101");
        PlaybackSessionJobsTest.otherDevicePlays("living-room");
        PlaybackSessionJobsTest.otherDevicePlays("den");
        typeChannel101(activity);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the stream limit's alert",
                () -> alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing());
        String message = String.valueOf(shadowOf(alert.AlertState.currentDialog).getMessage());
        assertTrue(message, message.startsWith(activity.getString(com.symerex.client.connect.mobile.R.string.drm_error_multiple_devices)));
        app.playback5.BackgroundPlaybackFragment player = backgroundPlayer(activity.getSupportFragmentManager());
        assertTrue(player.getActiveDialog() != null);

        alert.AlertState.currentDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getActiveDialog() == null);
    }

    /** The TV player's background fragment among the screen's fragments (and theirs). */
    private static app.playback5.BackgroundPlaybackFragment backgroundPlayer(androidx.fragment.app.FragmentManager fragments) {
        for (androidx.fragment.app.Fragment f : fragments.getFragments()) {
            if (f instanceof app.playback5.BackgroundPlaybackFragment) return (app.playback5.BackgroundPlaybackFragment) f;
            app.playback5.BackgroundPlaybackFragment in = f.isAdded() ? backgroundPlayer(f.getChildFragmentManager()) : null;
            if (in != null) return in;
        }
        return null;
    }

    /** The TV main screen that {@link #signedInOnTheTv} started (its lifecycle: background and return). */
    private static org.robolectric.android.controller.ActivityController<TVMainActivity> launched;

    /**
     * As a TV viewer with the account's purchase active (the test's own switch; tearDown sets it back): the TV start with
     * its client config, the start's guide load of {@code guideChannel}, signed in on the TV main screen.
     */
    private static TVMainActivity signedInOnTheTv(String guideChannel) throws Exception {
        stubs.server.StubServer.paidForTest(true);
        stubs.server.StubApp.loadClientConfig(stubs.server.StubApp.start());
        launched = Robolectric.buildActivity(TVMainActivity.class).setup();
        TVMainActivity activity = launched.get();
        stubs.server.StubApp.loadGuide(guideChannel);
        com.symerex.client.connect.tv.TvShellJobsAppTest.signIn(activity, "Alex");
        return activity;
    }

    /** The remote's number keys 1 0 1 on the TV main screen, which go to its channel-number entry. */
    private static void typeChannel101(TVMainActivity activity) {
        for (int key : new int[] {android.view.KeyEvent.KEYCODE_1, android.view.KeyEvent.KEYCODE_0, android.view.KeyEvent.KEYCODE_1}) {
            com.symerex.client.connect.start.StartApp.pressKey(activity, key);
        }
    }

    /** Back on the home over the playing channel: the home hides over the player (full-screen TV). */
    private static void backToFullScreen(TVMainActivity activity) {
        androidx.fragment.app.Fragment home = screen(activity);
        com.symerex.client.connect.start.StartApp.pressKey(activity, android.view.KeyEvent.KEYCODE_BACK);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the home hidden over the player", home::isHidden);
    }

    /** Channel 101 tuned with the number keys: once it plays in {@code session}. */
    private static void tuneChannel101(TVMainActivity activity, app.media.session3.PlaybackSession session) {
        List<String> played = playedWhilePlaying(session);
        typeChannel101(activity);
        com.symerex.client.connect.tv.TvShellJobsAppTest.await("the channel playing", () -> !played.isEmpty());
    }

    private static androidx.fragment.app.Fragment screen(TVMainActivity activity) {
        return com.symerex.client.connect.tv.TvShellJobsAppTest.screen(activity);
    }

    /** The Watch action among the focused view's siblings (the home info's actions) or in a screen's view. */
    public static android.view.View watch(android.view.View v) {
        if (v == null) return null;
        android.view.View in = v instanceof android.view.ViewGroup ? v : (android.view.View) v.getParent();
        return in.findViewById(com.symerex.client.connect.mobile.R.id.button_watch);
    }
}
