package playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.content2.PlaybackChain;
import app.drm.LoginCheck;
import app.media.session2.VodMediaSession;
import app.media3.MediaPolicyLoader;
import app.media3.PlaybackParams;
import app.playback.PlaybackSessionModel;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentDataMapper;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.media.blackout.BlackoutAPI;
import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.util.TimeUtils;
import com.symerex.client.connect.core.media.authorization.PlaybackException;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.connect.core.media.session.authorization.AuthorizationResult;
import com.symerex.client.connect.core.media.session.authorization.PlaybackAuthorizer;
import com.symerex.client.connect.core.media.session.authorization.SessionAuthorization;
import com.symerex.client.connect.core.media.streammanager.StreamSession;
import com.symerex.client.connect.core.media.streammanager.StreamSessionManager;
import com.symerex.client.rest.StreamManagerServiceApi;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.platform.core.dto.StreamCounterRequest;

import io.reactivex.rxjava3.core.Single;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubApp;
import stubs.server.StubRest;
import stubs.server.StubServer;

/** The playback checks' jobs through the app's own code, with the real Application signed in at the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlaybackSessionJobsTest {

    @After
    public void tearDown() {
        SignedInApp.stop();
    }

    /** Another device of the account starts a stream. */
    static void otherDevicePlays(String device) {
        StreamCounterRequest request = new StreamCounterRequest();
        request.setDeviceId(device);
        StubRest.await(StubRest.api(StreamManagerServiceApi.class)
                .streamAction("prof-1", null, "", "vod", "play", null, request, null));
    }

    @Test
    public void anOnDemandPlaybackIsAuthorizedWithAStreamSessionUntilTheAccountsLimitIsReached() throws Exception {
        Application app = SignedInApp.start();
        VideoOnDemandData vod = new VideoOnDemandData();
        vod.id = "v-501";
        vod.media_id = "vod-media-501";
        vod.name = "Cove Detectives";
        vod.duration = 2640;
        vod.media_class = "vod";
        PlaybackSessionModel model = new PlaybackSessionModel();
        model.mediaType = MediaConstants.MEDIA_TYPE.VOD;
        model.channelContent = ContentDataMapper.fromVod(vod);
        VodMediaSession params = new VodMediaSession(new VodMediaSession.Builder(app, vod, MediaPolicyLoader.loadMediaPolicy(),
                new PlaybackConfiguration(), MediaSessionType.MAIN, "NA"));
        MediaSessionCompat mediaSession = new MediaSessionCompat(app, "test");
        // as a playback session's state machine publishes it when it is made
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_STOPPED, 0, 1f).build());
        MediaControllerCompat controller = mediaSession.getController();

        AuthorizationResult granted = authorize(app, model, params, controller).blockingGet();
        assertNotNull("the stream session is held while it plays", granted.getStreamManager());

        CountDownLatch released = new CountDownLatch(1);
        granted.getStreamManager().enqueueReleaseSessions(0L, () -> { released.countDown(); return kotlin.Unit.INSTANCE; });
        assertTrue(released.await(10, TimeUnit.SECONDS));
        otherDevicePlays("living-room");
        otherDevicePlays("den");

        Throwable refused = authorize(app, model, params, controller).map(r -> (Throwable) null)
                .onErrorReturn(e -> e).blockingGet();
        assertEquals(PlaybackAuthorizer.ERROR_STREAM, ((PlaybackException) refused).getErrorCode());
        assertEquals(Integer.valueOf(412), ((PlaybackException) refused).getDetailedErrorCode());
    }

    /**
     * A subscriber leaves an authorization before its stream session is acquired: once the acquire has gone through
     * (the manager's worker runs its tasks in turn, so two queued tasks on it follow the acquire and what its result
     * queued), the app holds no stream session and two other devices play within the account's limit of two.
     */
    @Test
    public void aStreamSessionAcquiredForAnAuthorizationItsSubscriberLeftIsReleased() throws Exception {
        Application app = SignedInApp.start();
        VideoOnDemandData vod = new VideoOnDemandData();
        vod.id = "v-501";
        vod.media_id = "vod-media-501";
        PlaybackSessionModel model = new PlaybackSessionModel();
        model.mediaType = MediaConstants.MEDIA_TYPE.VOD;
        model.channelContent = ContentDataMapper.fromVod(vod);
        VodMediaSession params = new VodMediaSession(new VodMediaSession.Builder(app, vod, MediaPolicyLoader.loadMediaPolicy(),
                new PlaybackConfiguration(), MediaSessionType.MAIN, "NA"));
        MediaSessionCompat mediaSession = new MediaSessionCompat(app, "test");
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_STOPPED, 0, 1f).build());

        authorize(app, model, params, mediaSession.getController()).doOnSubscribe(d -> d.dispose()).subscribe();
        StreamSessionManager worker = new StreamSessionManager(params, (SessionAuthorization) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SessionAuthorization.class}, (proxy, method, args) -> null), List.of());
        CountDownLatch done = new CountDownLatch(1);
        worker.enqueueReleaseSessions(0L, () -> {
            worker.enqueueReleaseSessions(0L, () -> { done.countDown(); return kotlin.Unit.INSTANCE; });
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));

        otherDevicePlays("living-room");
        StreamCounterRequest den = new StreamCounterRequest();
        den.setDeviceId("den");
        assertEquals("the app still holds a stream session", 200, StubRest.status(StubRest.api(StreamManagerServiceApi.class)
                .streamAction("prof-1", null, "", "vod", "play", null, den, null)));
    }

    /**
     * While a title plays, the stream manager's heartbeat goes out on the app's stream session (here a second after
     * the play, where the stand-in's keep-alive gives a minute), the stand-in answers it and the session is kept: the
     * next heartbeat follows, with no release between.
     */
    @Test
    public void whileATitlePlaysItsStreamSessionsHeartbeatIsAnsweredAndTheSessionKept() throws Exception {
        Application app = SignedInApp.start();
        VideoOnDemandData vod = new VideoOnDemandData();
        vod.id = "v-501";
        vod.media_id = "vod-media-501";
        VodMediaSession params = new VodMediaSession(new VodMediaSession.Builder(app, vod, MediaPolicyLoader.loadMediaPolicy(),
                new PlaybackConfiguration(), MediaSessionType.MAIN, "NA"));
        MediaSessionCompat mediaSession = new MediaSessionCompat(app, "test");
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f).build());
        app.streamsession.StreamSession stream = new app.streamsession.StreamSession(app, AppManager.dependencies.getAuthController(),
                params.getPlayerType(), "", mediaSession.getController());
        List<String> calls = new CopyOnWriteArrayList<>();
        StreamSession session = new StreamSession() {
            @Override
            public Status acquire(PlaybackParams connection) {
                return record("acquire", stream.acquire(connection));
            }

            @Override
            public Status sendHeartbeat(PlaybackParams connection, long mediaTime) {
                return record("heartbeat", stream.sendHeartbeat(connection, mediaTime));
            }

            @Override
            public void release(PlaybackParams connection, long mediaTime) {
                calls.add("release");
                stream.release(connection, mediaTime);
            }

            @Override
            public long getIntervalMillis() {
                return 2000L;
            }

            private Status record(String call, Status status) {
                calls.add(call + " " + status.getClass().getSimpleName());
                return status;
            }
        };
        SessionAuthorization authorization = new SessionAuthorization() {
            @Override
            public Function0<Long> getGetMediaTime() {
                return () -> 0L;
            }

            @Override
            public void onSessionAcquired(String playbackUrl) {
            }

            @Override
            public void onEvent(String instanceId, String type, long value) {
            }

            @Override
            public void onError(String message, String detail, long errorCode) {
            }
        };
        StreamSessionManager manager = StreamSessionManager.Companion.create(params, authorization, List.of(session));
        for (int i = 0; i < 100 && calls.size() < 3; i++) Thread.sleep(100);
        CountDownLatch released = new CountDownLatch(1);
        manager.enqueueReleaseSessions(0L, () -> { released.countDown(); return kotlin.Unit.INSTANCE; });
        assertTrue(released.await(10, TimeUnit.SECONDS));

        assertEquals(List.of("acquire Success", "heartbeat Success", "heartbeat Success"), calls.subList(0, Math.min(3, calls.size())));
    }

    @Test
    public void thePlaybackChainStopsAViewerWhoseLoginHasNotRunAtTheLoginCheck() throws Exception {
        SignedInApp.start();
        PlaybackChain chain = new PlaybackChain();
        chain.toCompletable(new LoginCheck(AppManager.dependencies.getLoginController())).test().awaitDone(10, TimeUnit.SECONDS)
                .assertError(e -> ((PlaybackException) e).getErrorCode() == 1);
    }

    /** The guide's channels as the stand-in serves them, in the app's own DTO. */
    private static Channel channel(String id) throws Exception {
        String json = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(StubServer.start() + "guide/v5/lineup/cpv/gp/lineup/default.json").build()).execute().body().string();
        ChannelData[] channels = new com.google.gson.Gson().fromJson(
                com.google.gson.JsonParser.parseString(json).getAsJsonObject().get("channels"), ChannelData[].class);
        for (ChannelData c : channels) {
            if (id.equals(c.channel_id)) return new Channel(c);
        }
        throw new AssertionError(id);
    }

    @Test
    public void aBlackedOutChannelIsBlackedOutOnThePhoneNowAndAnotherIsNot() throws Exception {
        SignedInApp.start();
        long now = TimeUtils.now();
        BlackoutAPI blackouts = new BlackoutAPI();

        assertTrue(blackouts.checkBlackout(channel("ch-102"), now - 60, now + 60).blockingGet());
        assertFalse(blackouts.checkBlackout(channel("ch-101"), now - 60, now + 60).blockingGet());
    }

    /**
     * The start's client config carries the ratings above the account's parental limit (TV-14 on the stand-in): the
     * parental check before play (ParentalControl, the playback chain's last stage) blocks an R title and fails it
     * without a PIN prompt to ask (refused-PIN error 14), while a TV-14 title passes.
     */
    @Test
    public void aTitleAboveTheAccountsParentalLimitIsBlockedBeforePlayAndOneWithinItIsNot() throws Exception {
        SignedInApp.start();
        VideoOnDemandData rated = new VideoOnDemandData();
        rated.id = "v-603";
        rated.child_protection_rating = "R";
        VideoOnDemandData within = new VideoOnDemandData();
        within.id = "v-501";
        within.child_protection_rating = "TV-14";

        assertTrue(com.symerex.client.connect.core.parental.ParentalControls.isContentBlocked(ContentDataMapper.fromVod(rated)));
        new com.symerex.client.connect.core.parental.ParentalControl(null, null, ContentDataMapper.fromVod(rated)).check().test()
                .awaitDone(10, TimeUnit.SECONDS).assertError(e -> ((PlaybackException) e).getErrorCode() == 14);
        assertFalse(com.symerex.client.connect.core.parental.ParentalControls.isContentBlocked(ContentDataMapper.fromVod(within)));
    }

    /**
     * A live channel playing on the phone (ch-101, its Harbor Tonight cut to end at the first minute 20 s or more
     * after the test starts, the next airing p-1004 from then): once the position passes the program's duration, the
     * session's periodic update tells the listeners a program update starts and fetches the session again, once; the
     * fetched session holds the next airing, and the listeners are told the program changed.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = {LinkedMediaSession.Session.class, LinkedMediaSession.Controller.class, LinkedMediaSession.Transport.class})
    public void aLiveSessionPastItsProgramsEndFetchesTheSessionOnceAndTellsTheListenersTheProgramChanged() throws Exception {
        // the stand-in counts program times from the half hour before it starts: not the last 30 s of one here
        while (java.time.Instant.now().getEpochSecond() % 1800 > 1770) Thread.sleep(1000);
        long minutes = (java.time.Instant.now().getEpochSecond() % 1800 + 20) / 60 + 1;
        StubApp.dataWithList("programs.json", list -> list.forEach(p -> {
            if ("p-1003".equals(p.getAsJsonObject().get("program_id").getAsString())) p.getAsJsonObject().addProperty("duration_min", minutes);
            if ("p-1004".equals(p.getAsJsonObject().get("program_id").getAsString())) p.getAsJsonObject().addProperty("start_offset_min", minutes);
        }));
        try {
            PlayerScreensJobsTest.liveChannelPlaying();
            app.media.session3.PlaybackSession session = PlayerScreensJobsTest.session();
            assertEquals("p-1003", session.getCurrentSession().getProgramData().id);
            List<String> told = new CopyOnWriteArrayList<>();
            session.addCallback((app.media.session3.PlaybackSession.SessionCallback) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{app.media.session3.PlaybackSession.SessionCallback.class}, (proxy, method, args) -> {
                        if (method.getName().equals("onPlaybackStarted") || method.getName().equals("onStopped")) told.add(method.getName());
                        return null;
                    }));
            // the session's clock is the wall clock's (the stand-in's live stream) and the looper's: both move on
            for (int i = 0; i < 2000 && !told.contains("onStopped"); i++) {
                Thread.sleep(50);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            }
            for (int i = 0; i < 3; i++) {
                Thread.sleep(1000);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            }

            assertEquals(List.of("onPlaybackStarted", "onStopped"), told);
            assertEquals("p-1004", session.getCurrentSession().getProgramData().id);
            // the ended program's "Program Ended" reaches the backend with the content that played
            String ended = null;
            for (int i = 0; i < 200 && ended == null; i++) {
                new com.symerex.client.reta.logger.RetaLogUploader(app.reta.EventPipeline.instances.get("default")).upload();
                for (String e : StubServer.publishedEvents()) if (e.contains("Program Ended")) ended = e;
                StubApp.pause();
            }
            assertNotNull("published: " + StubServer.publishedEvents(), ended);
            assertTrue(ended, ended.contains("\"channel_id\":\"ch-101\""));
        } finally {
            System.clearProperty("stubserver.data");
        }
    }

    private static Single<AuthorizationResult> authorize(Application app, PlaybackSessionModel model, VodMediaSession params,
            MediaControllerCompat controller) {
        return PlaybackAuthorizer.authorize(app, null, AppManager.dependencies.getAuthController(), model, params,
                params.getPlaybackUrl(), controller).timeout(20, TimeUnit.SECONDS);
    }
}
