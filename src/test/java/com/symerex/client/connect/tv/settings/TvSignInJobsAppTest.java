package com.symerex.client.connect.tv.settings;

import android.os.Looper;
import android.widget.ListView;

import android.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.tv.TVMainActivity;
import com.symerex.client.connect.tv.settings.profiles.ProfileSettingsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import app.ui.terms.ShortTermsFragment;
import stubs.server.StubApp;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P05's TV job from the TV start (TVMainActivity against the stand-in, signed in by the home address): the sign-in
 * sequence of the TV main screen (terms, who is watching) once the start-up sequence is done.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
public class TvSignInJobsAppTest {
    private TVMainActivity activity;

    @Before
    public void setUp() {
        StubApp.start();
        activity = Robolectric.buildActivity(TVMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 90_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            StubApp.pause();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private Fragment screen() {
        return activity.getController().uiController.getCurrentFragment();
    }

    private <T> T awaitScreen(Class<T> type) {
        await(() -> type.isInstance(screen()));
        return type.cast(screen());
    }

    private ProfileManager profiles() {
        return AppManager.dependencies.getProfileManager();
    }

    /** The TV start signs in, asks for the terms and then who is watching; the profile picked becomes the active one. */
    @Test
    public void tvStartAsksWhoIsWatchingAndSwitchesToThePick() {
        String nickName = "Sam";
        ShortTermsFragment terms = awaitScreen(ShortTermsFragment.class);
        terms.requireView().findViewById(com.symerex.client.connect.mobile.R.id.short_terms_accept_btn).performClick();
        Supplier<ProfileSettingsDialog> dialog = () -> (ProfileSettingsDialog) activity.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof ProfileSettingsDialog).findFirst().orElse(null);
        await(() -> dialog.get() != null && dialog.get().getDialog() != null);
        ListView list = ((AlertDialog) dialog.get().getDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (nickName.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
            }
        }
        // The switch runs on the profile manager's own thread; the main thread takes its result once it is in.
        for (long end = System.currentTimeMillis() + 90_000; !"prof-2".equals(profiles().getActiveProfileId())
                && System.currentTimeMillis() < end; ) {
            StubApp.pause();
        }
        assertEquals("prof-2", profiles().getActiveProfileId());
        await(() -> dialog.get() == null);
    }
}
