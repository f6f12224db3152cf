/*
 * Starts the app against the stub backend through StubApp.start and inspects
 * AppManager.dependencies, the graph that start builds. One test checks the services the graph
 * hands out, the other the Rx error handler the start installs. LazyApplication ON has Robolectric
 * create the application only when it is first needed.
 */
package app.di2;

import android.util.Log;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.rest.MobiRestConnector;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import stubs.server.StubApp;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The graph that the app's start builds, and the Rx error route that the start installs. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppGraphTest {

    @After
    public void tearDown() {
        // Stops the stub backend after each test, since every test starts the app again.
        StubServer.stop();
    }

    @Test
    public void theGraphHandsOutOneOfEachSharedServiceWiredToTheBackend() {
        StubApp.start();
        AppComponent graph = AppManager.dependencies;
        // Two calls returning the same object show that each service is one shared instance, and
        // the login controller holds the graph's own auth controller.
        assertSame(graph.getLoginController(), graph.getLoginController());
        assertSame(graph.getAuthController(), graph.getLoginController().getAuthController());
        assertSame(graph.getProfileManager(), graph.getProfileManager());
        MobiRestConnector rest = graph.getRestConnector();
        assertSame(rest, graph.getRestConnector());
        // The REST client's base URL is the stub server address that the test run publishes in the
        // stubserver.url property.
        assertEquals(System.getProperty("stubserver.url"), rest.getRetrofit(rest.getHttpClient()).baseUrl().toString());
    }

    @Test
    public void anRxErrorWithNoSubscriberIsLoggedNotThrown() {
        StubApp.start();
        // The error goes straight to the global handler, as an error with no subscriber left to
        // take it would; the test fails if this call throws.
        RxJavaPlugins.onError(new IOException("answer after dispose"));
        // The handler must log at ERROR level, with a message that starts "Undeliverable Rx error"
        // and carries the cause's text.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.type == Log.ERROR
                && l.msg.startsWith("Undeliverable Rx error") && l.msg.contains("answer after dispose")));
    }
}
