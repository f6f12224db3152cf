package com.symerex.client.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static stubs.server.StubRest.await;
import static stubs.server.StubRest.status;

import com.google.gson.Gson;
import com.symerex.client.connect.core.login.mobiidm.TokenRequestPostData;
import com.symerex.platform.identity.dto.SwitchProfileRequest;
import com.symerex.platform.identity.dto.Token;
import com.symerex.platform.identity.dto.TokensRequest;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.StubRest;
import stubs.server.StubServer;

/** Sign-in, refresh, profile switch and PIN tokens: the app's sign-in body, then its AuthManagerServiceApi. */
public class AuthManagerServiceStubTest {
    private static final Gson GSON = new Gson();
    private AuthManagerServiceApi auth;

    @Before
    public void setUp() {
        auth = StubRest.fresh(AuthManagerServiceApi.class);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The password grant as the app's IDM plugin builds it, posted to the identity service. */
    private static Response signIn(String email, String password) throws IOException {
        TokenRequestPostData body = new TokenRequestPostData();
        body.grant_type = "password";
        body.email = email;
        body.password = password;
        Request post = new Request.Builder().url(StubServer.start() + "identity/v5/oauth2/cpv/tokens.json")
                .post(RequestBody.create(GSON.toJson(body), MediaType.get("application/json"))).build();
        return new OkHttpClient().newCall(post).execute();
    }

    private static TokensRequest refresh(String token) {
        TokensRequest r = new TokensRequest();
        r.setRefreshToken(token);
        return r;
    }

    @Test
    public void anyNonEmptyUserGetsTokensAndAnEmptyPasswordIsRefused() throws IOException {
        try (Response ok = signIn("someone@example.test", "secret")) {
            assertEquals(200, ok.code());
            assertEquals("Bearer", GSON.fromJson(ok.body().string(), Token.class).getTokenType());
        }
        try (Response refused = signIn("someone@example.test", "")) {
            assertEquals(401, refused.code());
        }
        try (Response refused = signIn("", "secret")) {
            assertEquals(401, refused.code());
        }
    }

    @Test
    public void refreshTokenIsGoodOnce() throws IOException {
        Token first;
        try (Response ok = signIn("alex", "pw")) {
            first = GSON.fromJson(ok.body().string(), Token.class);
        }
        Token second = await(auth.getTokens(refresh(first.getRefreshToken()), "vuid", "", "", "", "test", "127.0.0.1"));
        assertNotEquals(first.getAccessToken(), second.getAccessToken());
        assertEquals(401, status(auth.getTokens(refresh(first.getRefreshToken()), "vuid", "", "", "", "test", "127.0.0.1")));
    }

    @Test
    public void switchAndPinTokensNeedTheRightTokenAndPin() throws IOException {
        Token admin;
        try (Response ok = signIn("Alex", "pw")) {
            admin = GSON.fromJson(ok.body().string(), Token.class);
        }
        SwitchProfileRequest sw = new SwitchProfileRequest();
        sw.setAccessToken(admin.getAccessToken());
        assertEquals("profile:prof-2", await(auth.switchProfile("prof-1", "prof-2", sw)).getScope());
        assertEquals(401, status(auth.switchProfile("prof-2", "prof-1", sw)));

        TokensRequest pin = new TokensRequest();
        pin.setPin("0000");
        assertEquals(401, status(auth.validatePin("prof-1", "Bearer " + admin.getAccessToken(), pin)));
        pin.setPin("1234");
        assertEquals("profile:prof-1", await(auth.validatePin("prof-1", "Bearer " + admin.getAccessToken(), pin)).getScope());
        assertEquals(401, status(auth.validatePin("prof-1", "Bearer nothing", pin)));
    }
}
