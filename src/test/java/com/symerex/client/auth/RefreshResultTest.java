/*
 * Checks RefreshResult's two verdicts and the AuthenticationInfo it carries, under Robolectric so
 * that a real Android Parcel can be used. A refresh is expected to be successful when it has info
 * and no error, and to hold a valid token only when that info also has an access token. The last
 * test writes an AuthenticationInfo to a Parcel and reads it back through CREATOR, checking that
 * its token, its credentials and its login source all survive.
 */
package com.symerex.client.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.auth.data.IdmCredentialInfo;
import com.symerex.platform.identity.dto.Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** When a token refresh counts as successful and usable, and the sign-in info that it carries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RefreshResultTest {

    /**
     * Builds a Token with just an access token and a fixed expiry of 3600; the tests vary only the
     * access token.
     */
    private static Token token(String accessToken) {
        Token token = new Token();
        token.setAccessToken(accessToken);
        token.setExpiresIn(3600);
        return token;
    }

    @Test
    public void successNeedsInfoWithoutErrorAndValidityNeedsAnAccessToken() {
        AuthenticationInfo valid = AuthenticationInfo.create(token("abc"), null, 0);
        assertTrue(new RefreshResult(null, valid, 1000L).hasValidToken());
        assertFalse(new RefreshResult(new IllegalStateException(), valid, 1000L).isSuccessful());
        assertFalse(new RefreshResult(null, null, null).isSuccessful());

        // Info with a null token still makes the refresh successful, while hasValidToken, the
        // stricter check, fails on it.
        AuthenticationInfo noToken = AuthenticationInfo.create(null, null, 0);
        assertTrue(new RefreshResult(null, noToken, 1000L).isSuccessful());
        assertFalse("an empty access token is not usable", new RefreshResult(null, noToken, 1000L).hasValidToken());
    }

    @Test
    public void idmCredentialsAreUsableWithBothTokensAndSurviveAParcel() {
        // The getters show the argument order: the fifth argument is the user id and the sixth the
        // refresh token.
        IdmCredentialInfo idm = new IdmCredentialInfo("idamservice", "access", 3600, 5L, "bill-1", "refresh", 0);
        assertTrue(idm.isUsable());
        assertEquals("bill-1", idm.getUserId());
        // The same access token, but with a null user id and an empty refresh token, makes the
        // credentials unusable.
        assertFalse(new IdmCredentialInfo("idamservice", "access", 3600, 5L, null, "", 0).isUsable());

        Parcel parcel = Parcel.obtain();
        AuthenticationInfo.create(token("abc"), idm, 2).writeToParcel(parcel, 0);
        // Rewinds the parcel after writing, so that createFromParcel reads from the start rather
        // than past the written data.
        parcel.setDataPosition(0);
        AuthenticationInfo read = AuthenticationInfo.CREATOR.createFromParcel(parcel);
        // The parcel goes back to its pool once read; the asserts only touch the object already
        // built from it.
        parcel.recycle();
        assertEquals("abc", read.getAuthTokenResponse().getAccessToken());
        assertEquals("refresh", read.getIdmCredentialInfo().getRefreshToken());
        assertEquals(2, read.getLoginSource());
    }
}
