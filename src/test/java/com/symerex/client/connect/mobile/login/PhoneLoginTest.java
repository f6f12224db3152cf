package com.symerex.client.connect.mobile.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginResult;
import com.symerex.client.connect.core.util.ClientUtils;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in on the phone: the login controller prompts with the LoginActivity, whose fragment signs in at the stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhoneLoginTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The next start of [screen] (the app's start-up may start others first). */
    public static Intent started(Class<? extends Activity> screen) {
        AtomicReference<Intent> found = new AtomicReference<>();
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                found.set(next);
            }
            return found.get() != null;
        });
        return found.get();
    }

    public static void signIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username_login_editText)).setText(user);
        ((EditText) login.findViewById(R.id.password_login_editText)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyUserNameIsRefusedWithTheAppsMessage() {
        StubApp.start();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "", "secret-1");
        EditText user = login.findViewById(R.id.username_login_editText);
        assertNotNull(user.getError());
        assertEquals("Enter your user name", user.getError().toString());
    }

    /**
     * Logs in as a user would: the login controller's interactive login opens the login screen (over the app's
     * launcher), the user signs in there, and the login sequence runs. Returns the login screen.
     */
    public static Activity logIn() {
        Robolectric.buildActivity(com.symerex.client.connect.mobile.MainActivity.class).setup();
        AtomicReference<LoginResult> result = new AtomicReference<>();
        AppManager.dependencies.getLoginController().forceInteractiveLogin(r -> {
            result.set(r);
            return kotlin.Unit.INSTANCE;
        });
        Activity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
        signIn(login, "sam@example.com", "secret-1");
        await(() -> result.get() != null);
        assertEquals("LoggedIn", result.get().getLoginStatus().toString());
        return login;
    }

    @Test
    public void learnMoreOpensTheOperatorsPageInTheWebPageScreen() {
        android.app.Application app = StubApp.start();
        // The link comes with the operator's dictionary, which the start's dictionary step loads from the backend.
        new com.symerex.client.connect.core.sequencer.tasks.LoadDictionaryTask(AppManager.dependencies.getLocalizedStrings(),
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app), app).execute();
        await(() -> android.webkit.URLUtil.isValidUrl(AppManager.dependencies.getLocalizedStrings().resolveString(R.string.multivid_learn_more)));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.learn_more).performClick();
        Intent link = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) link = next;   // the start-up may have started its own screens
        }
        android.content.pm.ResolveInfo to = login.getPackageManager().resolveActivity(link, 0);
        assertEquals(WebViewActivity.class.getName(), to.activityInfo.name);

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webView);
        assertEquals("https://example.test/learn-more", shadowOf(web).getLastLoadedUrl());
        assertEquals("Learn more about signing up", page.getSupportActionBar().getTitle().toString());
    }
}
