/*
 * Drives the running TV app in Robolectric from a signed-in start to the data sharing consent
 * screen and checks how that screen reflects the stored agreement. StubApp and StubServer provide
 * the signed-in app and backend, the dictionary task loads the localised strings, and the main
 * activity is built and taken past sign-in. openConsent shows the help screen, checks the data
 * sharing entry, clicks it and returns the fragment then current. tearDown stops the stub server
 * after each test.
 */
package app.galmetia;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.epg.GalmetiaManager;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.sequencer.tasks.LoadDictionaryTask;
import com.symerex.client.connect.tv.R;
import com.symerex.client.connect.tv.TVMainActivity;
import com.symerex.client.connect.tv.UIFragmentManager;

import help.HelpFragment;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubApp;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The TV consent job as the running app joins it: settings' help screen, its data sharing entry, the Galmetia consent. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
public class GalmetiaConsentJobsTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static void settle() {
        // Ten passes of 100 ms each give about one second of looper time, so posted and briefly
        // delayed work runs before the next step reads the UI.
        for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static GalmetiaConsentFragment openConsent(UIFragmentManager ui) {
        ui.show(new HelpFragment(), true);   // settings' help entry (SettingsFragment)
        settle();
        View dataSharing = ui.getCurrentFragment().requireView().findViewById(R.id.help_data_sharing);
        assertEquals("offered while the backend's dictionary holds the data sharing text", View.VISIBLE, dataSharing.getVisibility());
        dataSharing.performClick();
        settle();
        // Each call shows a new help screen, so the returned fragment reflects whatever agreement
        // is stored at that moment.
        return (GalmetiaConsentFragment) ui.getCurrentFragment();
    }

    @Test
    public void theHelpScreensDataSharingEntryOpensTheGalmetiaConsentWhichKeepsTheAccountsChoice() throws Exception {
        Application app = StubApp.signedIn();
        // Loading the dictionary before the activity starts gives the help screen the data sharing
        // text that openConsent checks for.
        StubApp.run(new LoadDictionaryTask(AppManager.dependencies.getLocalizedStrings(), LocalBroadcastManager.getInstance(app), app));
        TVMainActivity tv = Robolectric.buildActivity(TVMainActivity.class).setup().get();
        com.symerex.client.connect.tv.TvShellJobsAppTest.signIn(tv, "Alex");   // the TV start's terms and who's watching
        UIFragmentManager ui = tv.getController().uiController;

        GalmetiaConsentFragment consent = openConsent(ui);
        assertTrue(((TextView) consent.requireView().findViewById(R.id.consent_text)).getText().toString().contains("Galmetia"));
        // no agreement kept for the account yet: the screen shows the text without Accept and Decline
        assertEquals(View.GONE, consent.acceptButton().getVisibility());

        // A GalmetiaManager built with 0 writes the agreement that the next openConsent reads, so
        // saving here changes what the screen shows.
        GalmetiaManager store = new GalmetiaManager(0);
        store.saveAgreement(store.getAccountId(), true);   // the account's opt-in
        consent = openConsent(ui);
        assertEquals(View.VISIBLE, consent.declineButton.getVisibility());
        assertTrue("the kept choice has the focus", consent.acceptButton().isFocused());
        consent.declineButton.performClick();
        // Declining writes through to storage, so a fresh manager reads it back as not accepted.
        assertFalse(new GalmetiaManager(0).isAccepted());
    }
}
