package com.symerex.client.connect.core.login;

import android.app.Application;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.start.StartApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StubApp;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** P05's jobs through the app's own login controller against the stand-in: the start's sign-in, log out, profile switch. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
/** The side menu's parental controls (its own JVM: the screen it leaves open keeps later logins of a JVM from answering). */
public class ParentalMenuJobsAppTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The side menu's parental entry opens the parental screen; its switch asks for the PIN: a wrong one is refused ("Incorrect PIN", nothing changes, the PIN dialog stays), the right one turns the controls off. */
    @Test
    public void theSideMenuOpensParentalControlsWhoseSwitchAsksForThePin() throws Exception {
        MainActivity main = IdentityJobsTest.signedInMainScreen();
        IdentityJobsTest.await(() -> com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(main.menuLayout, "Parental controls") != null);
        for (android.view.View v = com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(main.menuLayout, "Parental controls"); !v.performClick(); v = (android.view.View) v.getParent()) { }
        android.content.Intent link = org.robolectric.Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
        android.content.pm.ResolveInfo to = main.getPackageManager().resolveActivity(link, 0);
        assertEquals(com.symerex.client.connect.mobile.parental.ParentalControlsActivity.class.getName(), to.activityInfo.name);
        com.symerex.client.connect.mobile.parental.ParentalControlsActivity screen =
                Robolectric.buildActivity(com.symerex.client.connect.mobile.parental.ParentalControlsActivity.class, link).setup().get();
        android.widget.Switch toggle = screen.findViewById(com.symerex.client.connect.mobile.R.id.kids_mode);
        assertTrue("the account's controls are on", toggle.isChecked());
        toggle.performClick();
        android.app.Dialog pin = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView entry = pin.findViewById(com.symerex.client.connect.mobile.R.id.pin_entry_view);
        assertNotNull("the PIN dialog asks to turn the controls off", com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(pin.getWindow().getDecorView(), "Turn off"));
        entry.setText("0000");
        IdentityJobsTest.await(() -> alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing()
                && com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(alert.AlertState.currentDialog.getWindow().getDecorView(), "Incorrect PIN") != null);
        assertTrue("a wrong PIN changes nothing", AppManager.dependencies.getProfileManager().isParentalControlsEnabled());
        assertTrue("the PIN dialog stays", pin.isShowing());
        alert.AlertState.currentDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        entry.setText("");
        entry.setText("1234");
        IdentityJobsTest.await(() -> !AppManager.dependencies.getProfileManager().isParentalControlsEnabled());
        assertFalse("the switch shows the new state", toggle.isChecked());
    }
}
