package stubs.server;

import android.app.Application;
import android.os.Looper;

import com.symerex.client.connect.core.sequencer.task.SequencerTask;
import com.symerex.client.rest.MobiRestSettings;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.robolectric.Shadows.shadowOf;

/**
 * The real Application (the manifest's) against the backend stand-in: for a test class marked
 * {@code @LazyApplication(LazyApplication.LazyLoad.ON)}, the app's base-URL setting (rest_base_url) is written before
 * the Application's onCreate (its graph reads and keeps the REST settings), the device is online and location allowed.
 */
public final class StubApp {
    private StubApp() { }

    /** The port of the first start: the app's graph is built once a process and keeps the base URL it read then. */
    private static int port;

    public static Application start() {
        StubServer.stop();
        String base = StubServer.start(port);
        port = java.net.URI.create(base).getPort();
        String pkg;
        try {
            String manifest = new String(Files.readAllBytes(Path.of("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
            java.util.regex.Matcher p = java.util.regex.Pattern.compile("<manifest[^>]*package=\"([\\w.]+)\"").matcher(manifest);
            pkg = p.find() ? p.group(1) : "com.symerex.client.connect.mobile";
            Path dir = RuntimeEnvironment.getTempDirectory().getBasePath().resolve(pkg + "-dataDir/shared_prefs");
            Files.createDirectories(dir);
            String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n    <string name=\""
                    + MobiRestSettings.BASE_URL_PREFERENCE + "\">" + base + "</string>\n</map>\n";
            Files.write(dir.resolve(pkg + "_preferences.xml"), xml.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Application app = freshApp();
        // Also through the app's own preferences: an earlier test's Application in this JVM may have left them loaded.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MobiRestSettings.BASE_URL_PREFERENCE, base).commit();
        // Online, with the device's Android id, as the start command's device is.
        com.symerex.client.connect.start.StartApp.online(app);
        // The user has allowed location (the start's and the login sequence's permission step then asks nothing).
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        return app;
    }

    /**
     * What a new process holds when the Application starts. Robolectric makes a new Application for each test but keeps
     * the app's classes, and with them their statics, for all the tests of a class (one JVM): the graph, which the
     * start builds once a process (InitAppComponents keeps one that is set), and the singletons that the app makes on
     * first use, over the first Application's context and stores (its preferences, the purchases database, the startup
     * initializers already run) or with an earlier test's state (a forced upgrade, the guide's favourites mode and
     * screens, queued alerts, the alert shown, cached avatars), and the start-up steps' marks of what the process has done (the guide
     * loaded, the initializers run, the timestamp refreshed, the TV's lifecycle observer bound), which skip those steps
     * in a later app. They are dropped before this test's Application starts: its start builds the graph again
     * (AppManagerTasks.InitAppComponents), each singleton's getInstance makes a new one and each step runs. Where this
     * test's Application had already started, what it made stays.
     */
    public static Application freshApp() {
        Object[] earlier = new Object[SINGLETONS.length];
        for (int i = 0; i < SINGLETONS.length; i++) earlier[i] = swap(SINGLETONS[i], null);
        // the guide's load grid (a final singleton): an earlier app's batches marked loaded would keep this app's guide from loading them
        com.symerex.client.connect.core.epg.EpgBatchManager.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        if (com.symerex.client.connect.core.AppManager.component == null) {
            for (int i = 0; i < SINGLETONS.length; i++) swap(SINGLETONS[i], earlier[i]);
        }
        return app;
    }

    /** The statics of {@link #freshApp()}: class and field, the graph first. */
    private static final String[][] SINGLETONS = {
            {"com.symerex.client.connect.core.AppManager", "component"},
            {"com.symerex.client.connect.core.util.AppPreferences", "instance"},
            {"app.startup.AppInitializer", "instance"},
            {"com.symerex.client.vending.VendingManager", "instance"},
            {"com.symerex.client.vending.db.PurchaseDatabase", "instance"},
            {"com.symerex.client.connect.core.util.VidManager", "instance"},
            {"com.symerex.client.connect.core.util.UpgradeManager", "instance"},
            {"com.symerex.client.connect.core.epg.EpgStateHolder", "instance"},
            {"alert.AlertQueue", "INSTANCE"},
            {"alert.AlertState", "dialogShowing"},
            {"alert.AlertState", "currentDialog"},
            {"com.symerex.client.connect.core.profile.ProfileAvatarManager", "instance"},
            {"com.symerex.client.connect.core.sequencer.tasks.InitializeEpgDataLoader", "lastLoadTime"},
            {"com.symerex.client.connect.core.sequencer.tasks.AppInitTask", "initialized"},
            {"com.symerex.client.connect.core.sequencer.tasks.RefreshTimestampTask", "lastRunTime"},
            {"com.symerex.client.connect.tv.TvControllerFragment", "lifecycleBound"},
    };

    /** Sets the static {@code field[1]} of class {@code field[0]} to {@code value} (null: its type's default); gives what it held. */
    private static Object swap(String[] field, Object value) {
        try {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            Object was = f.get(null);
            f.set(null, value != null || !f.getType().isPrimitive() ? value : java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(f.getType(), 1), 0));
            return was;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The app started and signed in as its start and login sequences leave it: the client config loaded
     * (LoadClientConfigTask), a password sign-in's tokens kept by the app's AuthController, the account's profiles
     * loaded (ProfileManager.InitAndFetchProfilesTask) and the profile's personalization (recents) switched in and
     * synced (InitPersonalization).
     */
    public static Application signedIn() throws IOException {
        Application app = signIn();
        new com.symerex.client.connect.core.sequencer.tasks.InitPersonalization(com.symerex.client.connect.core.AppManager.component.getProfileRepository(), app).execute();
        return app;
    }

    /** {@link #signedIn()} up to the profiles: started, the client config loaded, signed in and the account's profiles loaded. */
    public static Application signIn() throws IOException {
        Application app = start();
        app.di2.AppComponent graph = com.symerex.client.connect.core.AppManager.component;
        loadClientConfig(app);
        com.symerex.client.connect.core.login.mobiidm.TokenRequestPostData body =
                new com.symerex.client.connect.core.login.mobiidm.TokenRequestPostData();
        body.grant_type = "password";
        body.email = "someone@example.test";
        body.password = "secret";
        com.symerex.platform.identity.dto.Token token =
                StubRest.api(com.symerex.client.connect.core.login.mobiidm.IdmAuthAPI.class).getOAuthToken(body).execute().body();
        graph.getAuthController().storeRefreshedInfo(
                com.symerex.client.auth.data.AuthenticationInfo.create(token, null, 0), System.currentTimeMillis() + 3_600_000L);
        new com.symerex.client.connect.core.login.ProfileManager.InitAndFetchProfilesTask(graph.getProfileManager(), app, null).execute();
        return app;
    }

    /**
     * The stand-in's next start ({@link #start()}) serves a copy of its data in which {@code file} is changed by
     * {@code change} (an account outside the geofence, a higher minimum app version, ...), over an earlier call's changes; the test's end clears it
     * ({@code System.clearProperty("stubserver.data")}).
     */
    public static void dataWith(String file, java.util.function.Consumer<com.google.gson.JsonObject> change) throws IOException {
        dataWithElement(file, data -> change.accept(data.getAsJsonObject()));
    }

    /** {@link #dataWith} for a file that holds a list (recordings.json, programs.json, ...). */
    public static void dataWithList(String file, java.util.function.Consumer<com.google.gson.JsonArray> change) throws IOException {
        dataWithElement(file, data -> change.accept(data.getAsJsonArray()));
    }

    private static void dataWithElement(String file, java.util.function.Consumer<com.google.gson.JsonElement> change) throws IOException {
        Path copy = Files.createTempDirectory("stub-data");
        String earlier = System.getProperty("stubserver.data");
        try (java.util.stream.Stream<Path> files = Files.list(Path.of(earlier != null ? earlier : "stubs/server/data"))) {
            for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, copy.resolve(f.getFileName()));
        }
        com.google.gson.JsonElement data = com.google.gson.JsonParser.parseString(Files.readString(copy.resolve(file)));
        change.accept(data);
        Files.writeString(copy.resolve(file), data.toString());
        System.setProperty("stubserver.data", copy.toString());
    }

    /** The start's client-config step (LoadClientConfigTask), run as its sequence runs it: the config is loaded and applied. */
    public static void loadClientConfig(Application app) {
        run(new com.symerex.client.connect.core.sequencer.tasks.LoadClientConfigTask(app,
                com.symerex.client.connect.core.AppManager.dependencies.getClientConfig()));
    }

    /** The start-up task InitializeEpgDataLoader's load: the lineup, then the programs, which load on in batches until {@code channelId}'s are in. */
    public static com.symerex.client.connect.core.epg.EpgChannelManager loadGuide(String channelId) throws InterruptedException {
        com.symerex.client.connect.core.epg.EpgChannelManager guide = com.symerex.client.connect.core.AppManager.dependencies.getEpgChannelManager();
        guide.initEpgDataLoader().blockingAwait();
        for (int i = 0; i < 600 && guide.getLiteProgram(channelId) == null; i++) Thread.sleep(50);
        return guide;
    }

    /** Runs a start-up task as its sequence does and waits (at most 10 s) for it to complete; its error fails. */
    public static void run(SequencerTask task) {
        Object[] outcome = new Object[1];
        task.setListener(new SequencerTask.Listener() {
            @Override public void onCompleted() { outcome[0] = Boolean.TRUE; }
            @Override public void onError(Throwable ex) { outcome[0] = ex; }
        });
        task.execute();
        for (int i = 0; i < 400 && outcome[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
        if (outcome[0] instanceof Throwable) throw new AssertionError(task.getClass().getSimpleName() + " failed", (Throwable) outcome[0]);
        if (outcome[0] == null) throw new AssertionError(task.getClass().getSimpleName() + " did not complete");
    }

    /** Lets the main looper run {@code rounds} times 100 ms of its clock, with a short real pause for background work between. */
    public static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    public static void pause() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
