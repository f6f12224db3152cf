package com.symerex.client.connect.core.recording;

import android.app.Application;

import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.login.mobiidm.IdmAuthAPI;
import com.symerex.client.connect.core.login.mobiidm.TokenRequestPostData;
import com.symerex.client.connect.core.login.tasks.InitializeRecordingManager;
import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.start.StartApp;
import com.symerex.platform.identity.dto.Token;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubApp;
import stubs.server.StubRest;
import stubs.server.StubServer;

/**
 * The real Application against a fresh backend stand-in, signed in as the account's admin (prof-1), with the
 * login sequence's recording step run: the app's graph reads the base-URL setting at its start, so the setting is
 * written before the (lazily created) Application. Test classes using it carry @LazyApplication(ON).
 */
public final class RecordingSession {
    private RecordingSession() { }

    public static Application start() throws Exception {
        StubServer.stop();
        String base = StubServer.start();
        StartApp.writeBaseUrlBeforeStart(base);
        // The start builds the graph once per process (InitAppComponents); each test's Application builds its own.
        AppManager.component = null;
        Application app = RuntimeEnvironment.getApplication();
        StartApp.online(app);
        StubApp.loadClientConfig(app);

        TokenRequestPostData password = new TokenRequestPostData();
        password.grant_type = "password";
        password.email = "viewer@example.test";
        password.password = "secret";
        Token token = StubRest.api(IdmAuthAPI.class).getOAuthToken(password).execute().body();
        AppManager.dependencies.getAuthController().storeRefreshedInfo(AuthenticationInfo.create(token, null, 0), System.currentTimeMillis() + 3600_000L);
        new ProfileManager.InitAndFetchProfilesTask(AppManager.dependencies.getProfileManager(), app, null).execute();
        RecordingsRefreshPolicyHandler launchRefresh = AppManager.dependencies.refreshPolicyHandlerProvider.get();
        new InitializeRecordingManager(RecordingManager.INSTANCE, AppManager.dependencies.getAuthController(),
                AppManager.dependencies.getProfileManager(), launchRefresh, AppPreferences.getInstance(), app).execute();
        // The launch refresh runs on its own (io): the tests start once it has stored the recordings, so it can't store them again later.
        for (int i = 0; i < 400 && launchRefresh.getLastRefreshTime() == 0L; i++) Thread.sleep(25);
        ShadowLooper.idleMainLooper();
        return app;
    }
}
