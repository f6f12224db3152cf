/*
 * Signs in through IdmAuthAPI, then performs two account writes on CoreAPI against the StubServer
 * and reads their effect back. One test resets a profile's PIN, then checks through
 * AuthManagerServiceApi that the old PIN is refused and the new one validated. The other turns
 * parental control off, then checks that the current profile reports it off while the PIN stays
 * enabled. putStatus turns a Completable's outcome into a status number, so success and refusal
 * are asserted the same way.
 */
package com.symerex.client.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubs.server.StubRest.await;
import static stubs.server.StubRest.status;

import com.symerex.client.connect.core.login.mobiidm.IdmAuthAPI;
import com.symerex.client.connect.core.login.mobiidm.TokenRequestPostData;
import com.symerex.client.rest.data.ParentalControl;
import com.symerex.client.rest.data.UpdatePinPostData;
import com.symerex.platform.identity.dto.TokensRequest;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;

import retrofit2.HttpException;
import stubs.server.StubRest;
import stubs.server.StubServer;

/** The PIN reset (after signing in again) through the app's CoreAPI: only the new PIN is sent, under the profile's token. */
public class CoreApiPinStubTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Waits for the Completable. Completion maps to 200 and an HttpException to its status; any
     * other error propagates and fails the test.
     */
    private static int putStatus(io.reactivex.rxjava3.core.Completable call) {
        try {
            call.blockingAwait();
            return 200;
        } catch (HttpException e) {
            return e.code();
        }
    }

    /** The admin profile's Authorization header after a password sign-in through the app's IdmAuthAPI. */
    private static String signIn() throws IOException {
        TokenRequestPostData signIn = new TokenRequestPostData();
        signIn.grant_type = "password";
        signIn.email = "alex";
        signIn.password = "secret";
        // body() is null for a refused sign-in, so a failed login surfaces here as a
        // NullPointerException.
        return "Bearer " + StubRest.api(IdmAuthAPI.class).getOAuthToken(signIn).execute().body().getAccessToken();
    }

    @Test
    public void resetPinNeedsTheProfilesTokenAndIsTheOneValidatedNext() throws IOException {
        CoreAPI core = StubRest.fresh(CoreAPI.class);
        String bearer = signIn();
        UpdatePinPostData reset = new UpdatePinPostData();
        reset.pin = "9753";

        // A bearer header with an unknown token is refused, while the same body under the
        // signed-in token succeeds.
        assertEquals(401, putStatus(core.updateAccountPin("Bearer nothing", "prof-1", reset)));
        assertEquals(200, putStatus(core.updateAccountPin(bearer, "prof-1", reset)));

        AuthManagerServiceApi auth = StubRest.api(AuthManagerServiceApi.class);
        TokensRequest pin = new TokensRequest();
        pin.setPin("1234");
        // Validating on the same server shows the reset took effect: the earlier PIN is now
        // refused, and the reset PIN gives a prof-1 scoped token.
        assertEquals(401, status(auth.validatePin("prof-1", bearer, pin)));
        pin.setPin("9753");
        assertEquals("profile:prof-1", await(auth.validatePin("prof-1", bearer, pin)).getScope());
    }

    /** The switch as DeferredContentLoader kind 2 sends it: the profile then reads the account's new state. */
    @Test
    public void parentalControlSwitchIsWhatTheProfileReadsNext() throws IOException {
        CoreAPI core = StubRest.fresh(CoreAPI.class);
        String bearer = signIn();
        // Parental control starts enabled, so the later false reading can only come from the
        // update.
        assertTrue(core.getCurrentProfile(bearer).blockingGet().account.parental_control_enabled);
        ParentalControl off = new ParentalControl();
        off.parental_control_tv = "false";
        off.parental_control_movie = "false";
        off.enabled = false;
        assertEquals(200, putStatus(core.updateParentalControl(bearer, "prof-1", off)));
        assertFalse(core.getCurrentProfile(bearer).blockingGet().account.parental_control_enabled);
        // Turning parental control off leaves the PIN setting enabled.
        assertTrue(core.getCurrentProfile(bearer).blockingGet().account.pin_enabled);
    }
}
