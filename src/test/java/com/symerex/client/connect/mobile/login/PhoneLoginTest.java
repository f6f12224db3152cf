/*
 * Drives LoginActivity under Robolectric against a stub server that each test starts and tearDown
 * stops. The main looper is paused, so work posted to it runs only when a test idles it. await
 * repeatedly idles the looper and sleeps until a condition holds or 20 s pass. signIn fills the
 * fields, clicks and idles once, and later results are awaited. The tests check the field error,
 * the help dialog, the broadcast carrying the validated tokens and the learn-more link opened in
 * WebViewActivity.
 */
package com.symerex.client.connect.mobile.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.webview.WebViewActivity;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubApp;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's login screen: its checks, signing in through the login controller's prompt, and its learn-more page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneLoginTest {

    /**
     * JUnit runs this after every test, including failed ones, so the server a test started is
     * stopped before the next begins.
     */
    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Each pass idles the paused main looper so results posted by other threads run, then sleeps
     * 20 ms to give those threads time.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so a result that arrived on the last
        // pass still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Both fields are set before the click so the handler reads the new values. The single idle
     * only runs work already posted, so callers await anything that finishes later.
     */
    static void signIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username_login_editText)).setText(user);
        ((EditText) login.findViewById(R.id.password_login_editText)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyUserNameIsRefusedWithTheAppsMessage() {
        StubApp.start();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "", "secret");
        EditText user = login.findViewById(R.id.username_login_editText);
        // Checking for null first gives a clear failure instead of a NullPointerException on
        // toString.
        assertNotNull(user.getError());
        assertEquals("Enter your user name", user.getError().toString());
    }

    /** Need help? opens the sign-in help details; Change provider (single provider here) stays hidden. */
    @Test
    public void needHelpOpensTheSignInHelpDetails() {
        StubApp.start();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        android.widget.TextView needHelp = login.findViewById(R.id.need_help_button);
        assertEquals("Need help?", needHelp.getText().toString());
        assertEquals(android.view.View.GONE, login.findViewById(R.id.btn_change_provider).getVisibility());
        needHelp.performClick();
        // The dialog can appear after queued work, so the test waits until AlertState holds a
        // showing dialog instead of checking right after the click.
        await(() -> alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing());
        assertNotNull(com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(alert.AlertState.currentDialog.getWindow().getDecorView(), "Error details"));
    }

    @Test
    public void theLoginScreenSignsInThroughTheIdmPluginAndHandsOnTheTokens() {
        android.app.Application app = StubApp.start();
        AtomicReference<AuthenticationInfo> validated = new AtomicReference<>();
        // The receiver is registered before the activity exists, so a broadcast sent during
        // sign-in cannot arrive unheard.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                // The AtomicReference lets the anonymous receiver store a value that the test's
                // lambda then polls.
                validated.set(intent.getParcelableExtra("symerex.intent.extra.AUTH_INFO"));
            }
        }, new android.content.IntentFilter("symerex.intent.action.CREDENTIALS_VALIDATED"));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "sam@example.com", "secret");
        await(() -> validated.get() != null);
        assertTrue(validated.get().isValid());
        // A valid result alone is not enough: the token response must also carry an access token.
        assertNotNull(validated.get().getAuthTokenResponse().getAccessToken());
    }

    @Test
    public void learnMoreOpensTheOperatorsPageInTheWebPageScreen() {
        android.app.Application app = StubApp.start();
        // The link comes with the operator's dictionary, which the start's dictionary step loads from the backend.
        new com.symerex.client.connect.core.sequencer.tasks.LoadDictionaryTask(AppManager.dependencies.getLocalizedStrings(),
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app), app).execute();
        // The activity is built only after the learn-more string resolves to a valid URL, so it
        // reads the loaded link.
        await(() -> android.webkit.URLUtil.isValidUrl(AppManager.dependencies.getLocalizedStrings().resolveString(R.string.multivid_learn_more)));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.learn_more).performClick();
        // Every started intent is drained and the last ACTION_VIEW one is kept.
        Intent link = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) link = next;   // the start-up may have started its own screens
        }
        // Resolving through the package manager checks that the VIEW link actually routes to
        // WebViewActivity, not just that some intent was started.
        android.content.pm.ResolveInfo to = login.getPackageManager().resolveActivity(link, 0);
        assertEquals(WebViewActivity.class.getName(), to.activityInfo.name);

        // The page is launched with the same intent the click produced, so the URL and title come
        // from that intent.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webView);
        // Robolectric loads no page, so the shadow's record of the last URL handed to the WebView
        // is what gets checked.
        assertEquals("https://example.test/learn-more", shadowOf(web).getLastLoadedUrl());
        assertEquals("Learn more about signing up", page.getSupportActionBar().getTitle().toString());
    }
}
