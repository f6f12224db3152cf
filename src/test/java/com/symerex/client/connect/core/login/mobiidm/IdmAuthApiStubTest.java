/*
 * Runs the app's IdmAuthAPI Retrofit interface against endpoints served by StubServer, covering
 * password grants, refresh-token renewal, the exchange of an IDM token for a platform token
 * followed by logout, and how a refused grant turns into a LoginError and a MobiErrorException.
 * Each test builds its own API through StubRest.fresh and reads every response synchronously with
 * Retrofit's execute(). Request bodies are TokenRequestPostData objects with only the fields for
 * their grant type filled in.
 */
package com.symerex.client.connect.core.login.mobiidm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.symerex.client.auth.AuthenticationException;
import com.symerex.client.connect.core.login.LoginError;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.platform.identity.dto.Token;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;

import retrofit2.Response;
import stubs.server.StubRest;
import stubs.server.StubServer;

/** The IDM plugins' grants, as they build them, through the app's IdmAuthAPI against the identity stand-in. */
public class IdmAuthApiStubTest {

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so no test leaves the server running
        // for the next one.
        StubServer.stop();
    }

    /**
     * Builds a password-grant body with a fixed native_device_id, so every sign-in in these tests
     * reports the same device.
     */
    private static TokenRequestPostData password(String email, String password) {
        TokenRequestPostData data = new TokenRequestPostData();
        data.grant_type = "password";
        data.email = email;
        data.password = password;
        data.native_device_id = "stub-device";
        return data;
    }

    @Test
    public void signInGivesTokensOnlyForAUserAndPassword() throws IOException {
        IdmAuthAPI api = StubRest.fresh(IdmAuthAPI.class);
        Response<Token> ok = api.getOAuthToken(password("viewer@example.test", "secret")).execute();
        // A filled-in email and password pair is accepted and returns a token whose type is
        // "Bearer".
        assertEquals(200, ok.code());
        assertEquals("Bearer", ok.body().getTokenType());

        Response<Token> noPassword = api.getOAuthToken(password("viewer@example.test", "")).execute();
        // An empty password is refused with 401; Retrofit leaves body() null for a non-2xx
        // response, which is why the null check holds.
        assertEquals(401, noPassword.code());
        assertNull(noPassword.body());
        // An empty email is refused in the same way, so both fields are required.
        assertEquals(401, api.getOAuthToken(password("", "secret")).execute().code());
    }

    @Test
    public void renewalTakesEachRefreshTokenOnce() throws IOException {
        IdmAuthAPI api = StubRest.fresh(IdmAuthAPI.class);
        Token first = api.getOAuthToken(password("Sam", "secret")).execute().body();
        TokenRequestPostData renew = new TokenRequestPostData();
        renew.grant_type = "refresh_token";
        // The renewal body carries the refresh token from the first grant and nothing from its
        // access token.
        renew.refresh_token = first.getRefreshToken();

        Response<Token> renewed = api.getRenewedOAuthToken("authentication", renew).execute();
        assertEquals(200, renewed.code());
        // Renewal issues a different access token but keeps the scope of the grant it renews.
        assertNotEquals(first.getAccessToken(), renewed.body().getAccessToken());
        assertEquals(first.getScope(), renewed.body().getScope());
        // Sending the same refresh token a second time is refused with 401, so each refresh token
        // works only once.
        assertEquals(401, api.getRenewedOAuthToken("authentication", renew).execute().code());
    }

    /** The IDM plugins' exchange: user info for the billing id, the ext_assertion grant, then the IDM logout. */
    @Test
    public void idmTokenIsExchangedWithItsBillingIdAndEndsAtLogout() throws IOException {
        IdmAuthAPI api = StubRest.fresh(IdmAuthAPI.class);
        String idmToken = api.getOAuthToken(password("viewer@example.test", "secret")).execute().body().getAccessToken();
        // The billing id comes from the user-info call made with the IDM access token, and it is
        // the credential that the exchange below must match.
        String billingId = api.getOAuthUserInfo("authentication", idmToken).execute().body().billing_id;
        TokenRequestPostData exchange = new TokenRequestPostData();
        exchange.grant_type = "ext_assertion";
        exchange.ext_assertion = idmToken;
        exchange.ext_assertion_source = "idamservice";
        exchange.ext_credential = "other-" + billingId;
        // A credential that differs from the billing id, here the billing id with "other-" in
        // front, is refused with 401.
        assertEquals(401, api.getAuthTokenFromIdmAuth("authentication", exchange).execute().code());

        exchange.ext_credential = billingId;
        Response<Token> platform = api.getAuthTokenFromIdmAuth("authentication", exchange).execute();
        assertEquals(200, platform.code());
        // With the matching billing id, the exchange succeeds and returns a platform token that is
        // not the IDM token itself.
        assertNotEquals(idmToken, platform.body().getAccessToken());

        // Logout takes the IDM token with the "Bearer " prefix plus the billing id, and answers
        // 204. Afterwards the same exchange that worked above is refused, so logout ends the IDM
        // token.
        assertEquals(204, api.logout("Bearer " + idmToken, billingId).execute().code());
        assertEquals(401, api.getAuthTokenFromIdmAuth("authentication", exchange).execute().code());
    }

    /** A refused sign-in as the plugins raise it, then as the login screen's error and the platform error. */
    @Test
    public void refusedSignInCarriesTheServiceErrorIntoTheLoginError() throws IOException {
        IdmAuthAPI api = StubRest.fresh(IdmAuthAPI.class);
        // The refused 401 response is wrapped as the plugins raise it. LoginError.create then
        // reads the HTTP code, the error code and the message out of that response.
        AuthenticationException refused = new AuthenticationException(api.getOAuthToken(password("viewer@example.test", "")).execute());
        LoginError error = LoginError.create("", refused);
        assertEquals(401, error.getHttpCode());
        assertEquals("invalid_grant", error.getCode());
        assertEquals("user name and password are required", error.getErrorMessage());

        // The conversion to the platform error keeps both the error code and the HTTP status.
        MobiErrorException platform = LoginError.toMobiErrorException(error);
        assertEquals("invalid_grant", platform.getErrorCode());
        assertEquals(401, platform.getHttpErrorCode());
    }
}
