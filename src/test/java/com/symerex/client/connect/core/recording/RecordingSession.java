package com.symerex.client.connect.core.recording;

import android.app.Application;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.tasks.InitializeRecordingManager;
import com.symerex.client.connect.core.util.AppPreferences;

import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubApp;

/**
 * The real Application against a fresh backend stand-in, signed in as the account's admin (prof-1) through
 * {@link StubApp#signIn()}, with the login sequence's recording step run. Test classes using it carry @LazyApplication(ON).
 */
public final class RecordingSession {
    private RecordingSession() { }

    public static Application start() throws Exception {
        Application app = StubApp.signIn();
        RecordingsRefreshPolicyHandler launchRefresh = AppManager.dependencies.refreshPolicyHandlerProvider.get();
        new InitializeRecordingManager(RecordingManager.INSTANCE, AppManager.dependencies.getAuthController(),
                AppManager.dependencies.getProfileManager(), launchRefresh, AppPreferences.getInstance(), app).execute();
        // The launch refresh runs on its own (io): the tests start once it has stored the recordings, so it can't store them again later.
        for (int i = 0; i < 400 && launchRefresh.getLastRefreshTime() == 0L; i++) Thread.sleep(25);
        ShadowLooper.idleMainLooper();
        return app;
    }
}
