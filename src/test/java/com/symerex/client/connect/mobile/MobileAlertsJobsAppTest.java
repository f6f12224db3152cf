package com.symerex.client.connect.mobile;

import android.os.Looper;

import com.symerex.client.connect.core.AppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

import static com.symerex.client.connect.mobile.MobileShellJobsAppTest.await;
import static com.symerex.client.connect.mobile.MobileShellJobsAppTest.mainScreen;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone's alerts over the main screen (a class of its own: the alert queue and the EAS controller are the app's statics). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MobileAlertsJobsAppTest {

    @After
    public void tearDown() {
        alert.AlertDialogBase.clearCurrent();
        StubServer.stop();
    }

    private static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        android.widget.TextView m = d.findViewById(android.R.id.message);
        return m == null ? null : String.valueOf(m.getText());
    }

    /**
     * Emergency alerts start once the app is in front with a profile chosen; an alert that comes while another dialog
     * shows (here the location error) waits in the alert queue and shows when that dialog goes.
     */
    @Test
    public void anEmergencyAlertThatComesWhileADialogShowsShowsAfterIt() throws Exception {
        MainActivity main = mainScreen();
        new com.symerex.client.connect.core.location.LocationChecker(main)
                .showPermissionError(com.symerex.client.connect.core.location.LocationChecker.LOCATION_PERMISSION_STATUS.NO_LOCATION_AVAILABLE);
        await(() -> dialogText() != null && dialogText().startsWith(main.getString(R.string.no_location_generic_message)));
        android.app.Dialog location = ShadowDialog.getLatestDialog();
        AppManager.dependencies.getProfileManager().setProfileSelected(true);
        await(() -> !alert.AlertDialogBase.manager.getQueuedAlerts().isEmpty());
        assertTrue(location.isShowing());
        location.dismiss();
        // the dialog goes (its dismiss listener runs), and the queued alert follows 250 ms later
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        await(() -> "Severe thunderstorm warning for the harbor area until further notice.".equals(dialogText()));
    }

}
