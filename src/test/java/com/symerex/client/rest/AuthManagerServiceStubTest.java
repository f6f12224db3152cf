/*
 * Exercises the StubServer's identity endpoints through the app's own Retrofit interfaces:
 * IdmAuthAPI for password and home-address sign-in, user info and logout, and
 * AuthManagerServiceApi for refresh, profile switch, PIN and authorization-code tokens. Every test
 * except the home-address one starts by signing in through the signIn helper and uses the tokens
 * it returns. tearDown stops the server after each test.
 */
package com.symerex.client.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static stubs.server.StubRest.await;
import static stubs.server.StubRest.status;

import com.symerex.client.connect.core.login.mobiidm.IdmAuthAPI;
import com.symerex.client.connect.core.login.mobiidm.TokenRequestPostData;
import com.symerex.platform.identity.dto.AuthorizationCodeRequest;
import com.symerex.platform.identity.dto.SwitchProfileRequest;
import com.symerex.platform.identity.dto.Token;
import com.symerex.platform.identity.dto.TokensRequest;

import java.io.IOException;

import retrofit2.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.StubRest;
import stubs.server.StubServer;

/** Sign-in through the app's IdmAuthAPI, then refresh, profile switch and PIN tokens through its AuthManagerServiceApi. */
public class AuthManagerServiceStubTest {
    /**
     * Set by setUp before each test. IdmAuthAPI is instead obtained per call through StubRest.api.
     */
    private AuthManagerServiceApi auth;

    @Before
    public void setUp() {
        auth = StubRest.fresh(AuthManagerServiceApi.class);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The password grant as the app's IDM plugin builds it, through its IdmAuthAPI. */
    private static Response<Token> signIn(String email, String password) throws IOException {
        // Fills only the fields the password grant needs. Callers read body() when the call
        // succeeds and code() when it is refused.
        TokenRequestPostData body = new TokenRequestPostData();
        body.grant_type = "password";
        body.email = email;
        body.password = password;
        return StubRest.api(IdmAuthAPI.class).getOAuthToken(body).execute();
    }

    /**
     * Wraps a refresh token in the request body that getTokens takes.
     */
    private static TokensRequest refresh(String token) {
        TokensRequest r = new TokensRequest();
        r.setRefreshToken(token);
        return r;
    }

    @Test
    public void anyNonEmptyUserGetsTokensAndAnEmptyPasswordIsRefused() throws IOException {
        // execute() reports a non-success status as a Response carrying that code rather than
        // throwing. An empty password, or an empty email, each gives 401.
        assertEquals("Bearer", signIn("someone@example.test", "secret").body().getTokenType());
        assertEquals(401, signIn("someone@example.test", "").code());
        assertEquals(401, signIn("", "secret").code());
    }

    @Test
    public void homeAddressSignsInAndLogoutEndsTheToken() throws IOException {
        IdmAuthAPI idm = StubRest.api(IdmAuthAPI.class);
        // The home-address login takes no credentials. Its token's user info names account acct-1,
        // which logout then takes as its second argument.
        Token home = idm.getIPAutoLoginToken("authentication").execute().body();
        assertEquals("acct-1", idm.getOAuthUserInfo("authentication", home.getAccessToken()).execute().body().billing_id);
        assertEquals(204, idm.logout("Bearer " + home.getAccessToken(), "acct-1").execute().code());
        // After logout, the same token is refused both for user info and for a second logout.
        assertEquals(401, idm.getOAuthUserInfo("authentication", home.getAccessToken()).execute().code());
        assertEquals(401, idm.logout("Bearer " + home.getAccessToken(), "acct-1").execute().code());
    }

    @Test
    public void refreshTokenIsGoodOnce() throws IOException {
        Token first = signIn("alex", "secret").body();
        // Success is unwrapped with StubRest.await and failure read with StubRest.status. A second
        // use of the same refresh token gets 401, even though the first use returned a new access
        // token.
        Token second = await(auth.getTokens(refresh(first.getRefreshToken()), "vuid", "", "", "", "test", "127.0.0.1"));
        assertNotEquals(first.getAccessToken(), second.getAccessToken());
        assertEquals(401, status(auth.getTokens(refresh(first.getRefreshToken()), "vuid", "", "", "", "test", "127.0.0.1")));
    }

    @Test
    public void switchAndPinTokensNeedTheRightTokenAndPin() throws IOException {
        Token admin = signIn("Alex", "secret").body();
        SwitchProfileRequest sw = new SwitchProfileRequest();
        sw.setAccessToken(admin.getAccessToken());
        // Switching from prof-1 to prof-2 gives a token scoped to prof-2. The reverse direction
        // with the same request body is refused.
        assertEquals("profile:prof-2", await(auth.switchProfile("prof-1", "prof-2", sw)).getScope());
        assertEquals(401, status(auth.switchProfile("prof-2", "prof-1", sw)));

        TokensRequest pin = new TokensRequest();
        pin.setPin("0000");
        // A wrong PIN gets 401. The right PIN under the sign-in token gives a prof-1 scoped token,
        // and the same PIN under an unknown bearer token gets 401 again.
        assertEquals(401, status(auth.validatePin("prof-1", "Bearer " + admin.getAccessToken(), pin)));
        pin.setPin("1234");
        assertEquals("profile:prof-1", await(auth.validatePin("prof-1", "Bearer " + admin.getAccessToken(), pin)).getScope());
        assertEquals(401, status(auth.validatePin("prof-1", "Bearer nothing", pin)));
    }

    @Test
    public void authorizationCodeIsGivenForTheCallersToken() throws IOException {
        Token admin = signIn("Alex", "secret").body();
        // The request is built from JSON with Gson, setting client_id and access_token, rather
        // than through setters.
        AuthorizationCodeRequest request = new com.google.gson.Gson().fromJson(
                "{\"client_id\":\"tv\",\"access_token\":\"" + admin.getAccessToken() + "\"}", AuthorizationCodeRequest.class);
        // The response is read as a raw map; its client_id must match the one sent.
        assertEquals("tv", ((java.util.Map<?, ?>) await(auth.getAuthorizationCode("prof-1", request))).get("client_id"));
    }
}
