package playback;

import android.app.Application;

import com.symerex.client.auth.AuthController;
import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.auth.data.IdmCredentialInfo;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.rest.MobiRestSettings;
import com.symerex.client.util.TimeUtils;
import com.symerex.platform.identity.dto.Token;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * The real Application (the manifest's MobileAppManager) started against the backend stand-in, as the start command
 * starts it: the rest_base_url setting is written before the Application's onCreate (the test class runs with
 * {@code @LazyApplication(ON)}), then a viewer signs in with a user name and password and the profiles are loaded.
 */
public final class SignedInApp {
    private SignedInApp() { }

    public static Application start() throws Exception {
        String base = StubServer.start();
        String pkg = "com.symerex.client.connect.mobile";
        Path dir = RuntimeEnvironment.getTempDirectory().getBasePath().resolve(pkg + "-dataDir/shared_prefs");
        Files.createDirectories(dir);
        Files.write(dir.resolve(pkg + "_preferences.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <string name=\"" + MobiRestSettings.BASE_URL_PREFERENCE + "\">" + base + "</string>\n</map>\n")
                .getBytes(StandardCharsets.UTF_8));
        // Not what an earlier test's app left in the JVM's statics: this Application builds its own graph, on the stand-in.
        Application app = stubs.server.StubApp.freshApp();
        loadClientConfig(app);
        signIn(base);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The start-up sequence has run (the splash's part, not these tests'): screens opened now stay open.
        AppManager.getAppLifecycle().getStartup().state = com.symerex.client.connect.core.lifecycle.AppStartupSequence.SequenceState.INITIALIZED;
        // as the login sequence's InitAndFetchProfilesTask does
        com.symerex.client.connect.core.login.ProfileManager profiles = AppManager.dependencies.getProfileManager();
        profiles.init(AppManager.dependencies.getRestConnector().getCoreServices(), AppManager.dependencies.getLoginController());
        profiles.loadProfilesCompletable().blockingAwait();
        return app;
    }

    /**
     * The media init of the login sequence (InitMedia, under the name ProfileSettingsTask there): the media request
     * parameters and the URL templates of the live, on-demand and recording classes, waited for here.
     */
    public static void initMedia(Application app) throws InterruptedException {
        app.di2.AppComponent appManager = AppManager.dependencies;
        new com.symerex.client.connect.core.sequencer.tasks.InitMedia(app, AppManager.dependencies.getProfileManager(),
                com.symerex.client.connect.core.util.AppPreferences.getInstance(), appManager.getSessionStore(),
                appManager.getSecureStore(), AppManager.getAppInfo()).execute();
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        for (int i = 0; i < 1200 && !appManager.getSessionStore().getPreferences().contains("URL_TEMPLATE_VOD"); i++) {
            Thread.sleep(50);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /**
     * The phone app from its launcher on the stand-in, as the start command starts it: MainActivity runs the start-up
     * and the login sequence (sign-in, profiles, media init, recordings) until the user is logged in.
     */
    public static com.symerex.client.connect.mobile.MainActivity startPhone() throws InterruptedException {
        stubs.server.StubApp.start();
        com.symerex.client.connect.mobile.MainActivity main =
                org.robolectric.Robolectric.buildActivity(com.symerex.client.connect.mobile.MainActivity.class).setup().get();
        for (int i = 0; i < 600 && !(main.ready && AppManager.dependencies.getLoginController().getLoginStatus()
                == com.symerex.client.connect.core.login.LoginStatus.LoggedIn); i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        return main;
    }

    /** Leaves no signed-in graph behind for the next test's Application, nor a player of this test's (below). */
    public static void stop() {
        releasePlayers();
        AppManager.component = null;
        StubServer.stop();
    }

    /** The players a test left playing, released (a class that stops its stand-in in its own order calls this first). */
    public static void releasePlayers() {
        // A test's pages stay open, and so do their players (ExoPlayer's threads): each is released as a page's own release
        // does it (MobilePlaybackFragment.onDestroyView -> SessionHandleImpl.release, the player stopped); left running it
        // would report its events (its tracks) into the next test's app before that app has its client config.
        for (app.media.session3.PlaybackSession left : new java.util.ArrayList<>(app.media.session3.MediaSessionFactory.sessions)) {
            new app.media.session3.SessionHandleImpl(left).release();
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();   // the players' stops are posted
    }

    /** The client config, loaded as the sign-in's LoadClientConfigTask loads it. */
    private static void loadClientConfig(Application app) throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        AppManager.dependencies.getClientConfig().load(app, new com.symerex.client.connect.core.util.clientconfig.ClientConfig.Callback() {
            @Override
            public void onCompleted() {
                done.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                done.countDown();
            }
        });
        for (int i = 0; i < 1200 && done.getCount() > 0; i++) {
            Thread.sleep(50);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    private static void signIn(String base) throws Exception {
        RequestBody body = RequestBody.create("{\"username\":\"Alex\",\"password\":\"secret\"}", MediaType.get("application/json"));
        String json = new OkHttpClient().newCall(new Request.Builder().url(base + "identity/v5/oauth2/cpv/tokens.json").post(body).build())
                .execute().body().string();
        Token token = new com.google.gson.Gson().fromJson(json, Token.class);
        AuthController auth = AppManager.dependencies.getAuthController();
        auth.storeRefreshedInfo(AuthenticationInfo.create(token, (IdmCredentialInfo) null,
                AuthController.LoginSource.UsernamePassword.ordinal()), TimeUtils.now() + 3600);
    }
}
