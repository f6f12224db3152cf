package com.symerex.client.rest;

import android.app.Application;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.sequencer.tasks.EpgController;
import com.symerex.client.connect.core.sequencer.tasks.VendingSetupTask;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.util.TimeUtils;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.OfferStatus;
import com.symerex.client.vending.VendingState;
import com.symerex.client.vending.constants.VendingConstants;

import java.util.Arrays;

import vending.purchase.PurchaseManager;

import app.di2.AppComponent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubs.server.StubApp;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The REST jobs as the running app joins them: its graph's connectors, auth controller and vending against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RestJobsAppTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Signs in through the app's identity plugin and its identity connector, as the login screen's prompter does. */
    private static AuthController signIn(AppComponent c) {
        AuthController auth = c.getAuthController();
        assertTrue(auth.storeRefreshedInfo(AppManager.getIdmPlugin()
                .login(c.getRestConnectorWithRetries().getHttpClient(), "viewer@example.test", "secret"), TimeUtils.now()));
        return auth;
    }

    @Test
    public void theAccessTokenGoesWithEachCallAndIsRenewedOnceExpired() {
        StubApp.start();
        AppComponent c = AppManager.component;
        CoreAPI core = c.getRestConnector().getCoreServices();
        try {
            core.getCurrentProfile(null).blockingGet();
            throw new AssertionError("a call without a token is refused");
        } catch (RuntimeException refused) {
            assertEquals("the diagnostic code shown for the failed call", Integer.valueOf(7), RestUtil.diagnosticCode(refused));
        }

        AuthController auth = signIn(c);
        assertEquals("prof-1", core.getCurrentProfile(auth.getBearerToken()).blockingGet().profile_id);

        String first = auth.getAccessToken();
        auth.storeRefreshedInfo(auth.getAuthInfo(), TimeUtils.now() - 7200);
        assertTrue(auth.isAccessTokenExpired());
        Profile again = core.getCurrentProfile(auth.getBearerToken()).blockingGet();

        assertEquals("prof-1", again.profile_id);
        assertNotEquals(first, auth.getAccessToken());
        assertFalse(auth.isAccessTokenExpired());
    }

    /** The backend refuses an access token that has run out on its clock while the app still holds it for good: the app renews it and sends the call again. */
    @Test
    public void aCallRefusedForARunOutTokenIsRenewedAndSentAgain() {
        StubApp.start();
        AppComponent c = AppManager.component;
        AuthController auth = signIn(c);
        String first = auth.getAccessToken();
        StubServer.passTime(3600);

        assertFalse(auth.isAccessTokenExpired());
        assertEquals("prof-1", c.getRestConnector().getCoreServices().getCurrentProfile(auth.getBearerToken()).blockingGet().profile_id);
        assertNotEquals(first, auth.getAccessToken());
    }

    @Test
    public void afterTheVendingStepNothingIsBoughtUntilTheUsersPurchaseIsActiveThenItsOfferIsPaid() {
        Application app = StubApp.start();
        AppComponent c = AppManager.component;
        AuthController auth = signIn(c);
        VendingManager vending = VendingManager.getInstance();

        StubApp.run(new VendingSetupTask(vending, c.getLocalizedStrings(), app));
        assertNotNull(vending.getRefresher());
        StubApp.run(new EpgController(false, auth, c.getProfileManager(), vending, c.getLocalStore(), app));

        // the login's purchases step switches to the signed-in user's purchases (by the sign-in's billing id)
        PurchaseManager purchases = (PurchaseManager) vending.getPurchaseCache().getPurchasesDataSource();
        assertEquals("acct-1", purchases.userId);
        // nothing bought (the billing stand-in answers unpaid): no offer to load (a VendingException), no purchased SKU
        assertEquals(VendingState.RefreshState.NEEDS_REFRESH, vending.getState().refreshState);
        assertNull(vending.getAvailabilityCheck("sku-basic"));
        assertNull(purchases.findPurchasedSku(Arrays.asList("sku-basic")));
        assertNull(vending.findOfferId(Arrays.asList("sku-sports", "sku-basic")));
        // the test's own purchase (active): its offer loads and is paid
        StubServer.paidForTest(true);
        try {
            StubApp.run(new EpgController(false, auth, c.getProfileManager(), vending, c.getLocalStore(), app));
        } finally {
            StubServer.paidForTest(false);
        }
        assertEquals(VendingState.RefreshState.UPDATED, vending.getState().refreshState);
        assertTrue(vending.getAvailabilityCheck("sku-basic").isAvailable());
        assertEquals("sku-basic", purchases.findPurchasedSku(Arrays.asList("sku-sports", "sku-basic")));
        assertNull(vending.getAvailabilityCheck("sku-sports"));

        // the backend cannot be reached: the refresh fails, the step still completes and a refresh stays due
        StubServer.stop();
        StubApp.run(new EpgController(false, auth, c.getProfileManager(), vending, c.getLocalStore(), app));
        assertEquals(VendingState.RefreshState.NEEDS_REFRESH, vending.getState().refreshState);
    }

    /**
     * A failed call's diagnostic code is shown with its alert: from the phone's side menu, an account without a PIN
     * makes one; confirmed while the backend cannot be reached, the PIN call (updateAccountPin) fails and the PIN
     * screen's alert tells its code.
     */
    @Test
    public void aFailedCallsDiagnosticCodeIsShownInItsAlert() throws Exception {
        StubApp.dataWith("account.json", a -> a.remove("pin"));
        try {
            com.symerex.client.connect.mobile.MainActivity main = com.symerex.client.connect.mobile.MobileShellJobsAppTest.mainScreen();
            main.drawerLayout.openDrawer(androidx.core.view.GravityCompat.START, false);
            com.symerex.client.connect.mobile.MobileShellJobsAppTest.await(() -> com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(main.menuLayout, "Parental controls") != null);
            for (android.view.View v = com.symerex.client.connect.mobile.MobileShellJobsAppTest.withText(main.menuLayout, "Parental controls"); !v.performClick(); v = (android.view.View) v.getParent()) { }
            com.symerex.client.connect.mobile.MobileShellJobsAppTest.await(() -> shownDialog("CreatePinActivity") != null);
            ((android.widget.TextView) shownDialog("CreatePinActivity").findViewById(com.symerex.client.connect.mobile.R.id.pin_entry_view)).setText("4321");
            com.symerex.client.connect.mobile.MobileShellJobsAppTest.await(() -> shownDialog("ConfirmPinActivity") != null);
            StubServer.stop();
            ((android.widget.TextView) shownDialog("ConfirmPinActivity").findViewById(com.symerex.client.connect.mobile.R.id.pin_entry_view)).setText("4321");
            java.util.List<String> texts = new java.util.ArrayList<>();
            com.symerex.client.connect.mobile.MobileShellJobsAppTest.await(() -> {
                texts.clear();
                if (alert.AlertState.currentDialog != null && alert.AlertState.currentDialog.isShowing()) {
                    com.symerex.client.connect.core.epg.EpgJobsTest.collectTexts(alert.AlertState.currentDialog.getWindow().getDecorView(), texts);
                }
                return texts.stream().anyMatch(t -> t.contains("(NET-806)"));
            });
            assertTrue(String.valueOf(texts), texts.stream().anyMatch(t -> t.contains("(NET-806)")));
        } finally {
            System.clearProperty("stubserver.data");
        }
    }

    private static android.app.Dialog shownDialog(String kind) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.getClass().getSimpleName().equals(kind) ? d : null;
    }
}
