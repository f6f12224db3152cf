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

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
/** The side menu's parental controls (its own JVM: the screen it leaves open keeps later logins of a JVM from answering). */
public class ParentalMenuJobsAppTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The side menu's "Parental controls" entry (the account has a PIN) opens the parental screen by the app's link. */
    private static com.symerex.client.connect.mobile.parental.ParentalControlsActivity parentalScreen() throws Exception {
        MainActivity main = IdentityJobsTest.signedInMainScreen();
        IdentityJobsTest.await(() -> com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(main.menuLayout, "Parental controls") != null);
        for (android.view.View v = com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(main.menuLayout, "Parental controls"); !v.performClick(); v = (android.view.View) v.getParent()) { }
        android.content.Intent link = org.robolectric.Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
        android.content.pm.ResolveInfo to = main.getPackageManager().resolveActivity(link, 0);
        assertEquals(com.symerex.client.connect.mobile.parental.ParentalControlsActivity.class.getName(), to.activityInfo.name);
        return Robolectric.buildActivity(com.symerex.client.connect.mobile.parental.ParentalControlsActivity.class, link).setup().get();
    }

    /** The parental screen's "Change PIN" row opens the change PIN dialog over it. */
    private static android.app.Dialog changePinDialog() throws Exception {
        com.symerex.client.connect.mobile.parental.ParentalControlsActivity screen = parentalScreen();
        android.view.View row = com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(screen.getWindow().getDecorView(), "Change PIN");
        assertNotNull("the parental screen has a Change PIN row", row);
        row.performClick();
        IdentityJobsTest.await(() -> IdentityJobsTest.shownDialog("ChangePinActivity") != null);
        return IdentityJobsTest.shownDialog("ChangePinActivity");
    }

    /** Whether the backend takes [pin] as the account's PIN (the PIN screens' own check; a refusal is false). */
    private static boolean verified(String pin) {
        com.symerex.client.rest.MobiRestConnector rest = AppManager.dependencies.getRestConnector();
        com.symerex.client.connect.core.parental.ParentalControlsModel model = new com.symerex.client.connect.core.parental.ParentalControlsModel(
                RuntimeEnvironment.getApplication(), rest.getCoreServices(), rest.getNewService(com.symerex.client.rest.AuthManagerServiceApi.class),
                AppManager.dependencies.getAuthController(), AppManager.dependencies.getProfileManager());
        AtomicReference<Boolean> out = new AtomicReference<>();
        model.verifyPin(pin).onErrorReturnItem(false).subscribe(out::set);
        IdentityJobsTest.await(() -> out.get() != null);
        return out.get();
    }

    private static void type(android.app.Dialog dialog, String pin) {
        ((android.widget.TextView) dialog.findViewById(com.symerex.client.connect.mobile.R.id.pin_entry_view)).setText(pin);
    }

    /** Change PIN: the current PIN, then the new one twice; the backend then takes the new PIN and refuses the old. */
    @Test
    public void theParentalScreensChangePinRowChangesTheAccountsPin() throws Exception {
        type(changePinDialog(), "1234");
        IdentityJobsTest.await(() -> IdentityJobsTest.shownDialog("CreatePinActivity") != null);
        android.app.Dialog create = IdentityJobsTest.shownDialog("CreatePinActivity");
        type(create, "4321");
        IdentityJobsTest.await(() -> IdentityJobsTest.shownDialog("ConfirmPinActivity") != null);
        type(IdentityJobsTest.shownDialog("ConfirmPinActivity"), "4321");
        // the backend took it: the confirm step goes on to a new create step (its onPinChanged)
        IdentityJobsTest.await(() -> IdentityJobsTest.shownDialog("CreatePinActivity") != null && IdentityJobsTest.shownDialog("CreatePinActivity") != create);
        assertTrue("the new PIN is the account's", verified("4321"));
        assertFalse("the old PIN is refused", verified("1234"));
    }

    /** A wrong current PIN is refused ("Incorrect PIN"): no new PIN is asked for and the account's PIN stays. */
    @Test
    public void changePinRefusesAWrongCurrentPin() throws Exception {
        android.app.Dialog change = changePinDialog();
        type(change, "0000");
        IdentityJobsTest.await(() -> alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing()
                && com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(alert.AlertState.currentDialog.getWindow().getDecorView(), "Incorrect PIN") != null);
        assertTrue("the change PIN dialog stays", change.isShowing());
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) assertFalse("no new PIN is asked for", d.getClass().getSimpleName().equals("CreatePinActivity"));
        assertTrue("the account's PIN stays", verified("1234"));
    }

    /** The change PIN dialog's close button closes it. */
    @Test
    public void changePinsCloseButtonClosesTheDialog() throws Exception {
        android.app.Dialog change = changePinDialog();
        change.findViewById(com.symerex.client.connect.mobile.R.id.btn_close).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse("the change PIN dialog closes", change.isShowing());
    }

    /** The side menu's parental entry opens the parental screen; its switch asks for the PIN: a wrong one is refused ("Incorrect PIN", nothing changes, the PIN dialog stays), the right one turns the controls off and closes it. */
    @Test
    public void theSideMenuOpensParentalControlsWhoseSwitchAsksForThePin() throws Exception {
        com.symerex.client.connect.mobile.parental.ParentalControlsActivity screen = parentalScreen();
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
        IdentityJobsTest.await(() -> !AppManager.dependencies.getProfileManager().isParentalControlsEnabled() && !pin.isShowing());
        assertFalse("the switch shows the new state", toggle.isChecked());
        assertFalse("the PIN dialog closes", pin.isShowing());
    }
}
