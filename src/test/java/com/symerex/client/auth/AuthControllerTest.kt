/*
 * Runs an AuthController against the stub server, with tokens held in an in-memory Store. signIn
 * posts credentials to the stub's token endpoint and saves the answer under a chosen obtained-at
 * time, which decides whether the token counts as expired. The tests cover refresh and expiry, the
 * refresh timer, the 401 retry interceptor, profile switches, keeping tokens through AuthConfig,
 * and unrecoverable refresh failures. setUp starts the stub server and builds the connector from
 * its URL. It also registers a listener that appends "refreshed", "failed" or "cleared" to events,
 * whose order the tests assert.
 */
package com.symerex.client.auth

import auth.TokenListener
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.IdmCredentialInfo
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.MobiRestSettings
import com.symerex.client.util.TimeUtils
import com.symerex.platform.identity.dto.ErrorWrapper
import com.symerex.platform.identity.dto.Token
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException
import stubs.server.StubServer

/** Token refresh, expiry and the 401 retry of the auth controller, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuthControllerTest {

    /**
     * Keeps the saved info and obtainedAt in fields; nowMillis answers with the time of the last
     * save, not the clock.
     */
    private class Store : AuthDependencies.TokenStore {
        var info: AuthenticationInfo? = null
        var obtainedAt = 0L
        override fun load() = info
        override fun save(info: AuthenticationInfo, obtainedAt: Long): Boolean {
            this.info = info
            this.obtainedAt = obtainedAt
            return true
        }
        override fun clear() { info = null }
        override fun accessToken() = info?.authTokenResponse?.accessToken
        override fun refreshToken() = info?.authTokenResponse?.refreshToken
        override fun isLoggedIn() = info != null
        override fun setBillingId(billingId: String) {}
        override fun nowMillis() = obtainedAt
    }

    private val store = Store()
    private val events = mutableListOf<String>()
    private lateinit var connector: MobiRestConnector
    private lateinit var controller: AuthController

    @Before
    fun setUp() {
        // start() returns the stub's base URL, and signIn and the tests call it again to append
        // endpoint paths to it.
        val url = StubServer.start().toHttpUrl()
        connector = MobiRestConnector(MobiRestSettings(url.scheme, url.host, url.port, "device-1", null, null))
        controller = AuthController(object : AuthDependencies {
            override val tokenStore = store
            override val authRestConnectorGetter = { connector }
            // Every method call on this proxy throws, so a test that reaches the identity plugin
            // fails with the method's name.
            override val authServiceGetter: () -> IdmPlugin = {
                java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IdmPlugin::class.java)) { _, m, _ ->
                    error("identity plugin not used here: ${m.name}")
                } as IdmPlugin
            }
            override val profileSource = object : AuthDependencies.ProfileSource {
                override val currentProfileId = "prof-1"
                override val isAdminProfile = true
                override val currentExternalIp: String? = null
            }
            override val ipBasedLogin = false
            override fun refreshSettings() = AuthDependencies.RefreshSettings("device-1")
            override fun refreshConfig() = AuthDependencies.RefreshConfig(2)
            // Only an error whose code is "invalid_grant" is treated as recoverable.
            override fun isRecoverableHttpError(error: ErrorWrapper) = error.errorCode == "invalid_grant"
        })
        controller.addTokenStatusListener(object : TokenListener {
            // Only this callback locks events, matching the locked reads in the timer test, where
            // a refresh may be reported from the timer's own thread.
            override fun onTokenRefreshed(result: RefreshResult) { synchronized(events) { events += "refreshed" } }
            override fun onTokenRefreshFailed(result: RefreshResult) { events += "failed" }
            override fun onTokenCleared() { events += "cleared" }
        })
    }

    @After
    fun tearDown() = StubServer.stop()

    /** Signs in at the stub server with a user name and password, as the login screen does. */
    private fun signIn(obtainedAt: Long, accessToken: String? = null) {
        val body = """{"username":"Alex","password":"secret"}""".toRequestBody("application/json".toMediaType())
        // The request goes to the stub directly with a plain OkHttpClient, bypassing the
        // controller.
        val url = StubServer.start() + "identity/v5/oauth2/cpv/tokens.json"
        val json = OkHttpClient().newCall(Request.Builder().url(url).post(body).build()).execute().body!!.string()
        val token = com.google.gson.Gson().fromJson(json, Token::class.java)
        // A given accessToken replaces the issued one, as with "revoked" in the 401 test.
        accessToken?.let { token.setAccessToken(it) }
        // The login source is stored as the ordinal of LoginSource.UsernamePassword.
        store.save(AuthenticationInfo.create(token, null as IdmCredentialInfo?, AuthController.LoginSource.UsernamePassword.ordinal), obtainedAt)
    }

    @Test
    fun anExpiredTokenIsRefreshedAndAValidOneKept() {
        // Saving the token as obtained 3600 before TimeUtils.now() makes it count as expired, as
        // the next assertion checks.
        signIn(TimeUtils.now() - 3600)
        val old = store.info!!.authTokenResponse
        assertTrue(controller.isAccessTokenExpired)

        val result = controller.refreshAccessToken(false, false)

        assertTrue(result.isSuccessful)
        assertNotEquals(old.accessToken, controller.accessToken)
        assertNotEquals(old.refreshToken, controller.refreshToken)
        assertFalse(controller.isAccessTokenExpired)
        assertEquals("Bearer " + controller.accessToken, controller.bearerToken)
        val fresh = controller.accessToken
        // A second refresh of a token that is still valid succeeds and keeps the same access
        // token, yet still reports "refreshed", so events holds two entries.
        assertTrue(controller.refreshAccessToken(false, false).isSuccessful)
        assertEquals(fresh, controller.accessToken)
        assertEquals(listOf("refreshed", "refreshed"), events)
    }

    /** The refresh timer renews a token that has already run out at once (its tick runs TokenRefreshTask's timer form). */
    @Test
    fun theRefreshTimerRenewsARunOutTokenAtOnce() {
        signIn(TimeUtils.now() - 3600)
        val old = store.info!!.authTokenResponse.accessToken
        // The timer is polled every 50 ms for at most 200 tries, about 10 s, and stopped after the
        // first event or when the tries run out.
        val timer = RefreshTimer(controller)

        timer.start()
        for (i in 0 until 200) { if (synchronized(events) { events.isNotEmpty() }) break; Thread.sleep(50) }
        timer.stop()

        // Exactly one refresh is expected while the timer ran.
        assertEquals(listOf("refreshed"), synchronized(events) { events.toList() })
        assertNotEquals(old, controller.accessToken)
    }

    /** A token refreshed after a start counts as obtained after it (the start's OOH check compares the two in ms). */
    @Test
    fun aTokenRefreshedAfterTheStartCountsAsObtainedAfterIt() {
        signIn(TimeUtils.now() - 3600)
        // startMillis is a second back on the millisecond clock, so a refresh now must record a
        // later accessTokenObtainedAt on that same scale.
        val startMillis = TimeUtils.currentTimeMillis() - 1000

        controller.refreshAccessToken(true, false)

        assertTrue(controller.accessTokenObtainedAt > startMillis)
    }

    @Test
    fun aCallAnswered401IsSentAgainWithTheRefreshedToken() {
        signIn(TimeUtils.now(), accessToken = "revoked")
        // The interceptor is added to a copy of the connector's client, so only this call passes
        // through it.
        val client = connector.httpClient.newBuilder().addInterceptor(controller.authErrorInterceptor.value).build()
        val url = StubServer.start() + "identity/v5/oauth2/cpv/prof-1/network_change/tokens.json"

        // The stub answers the revoked bearer with 401; the interceptor refreshes and sends the
        // call again, so the caller sees 200 and one "refreshed".
        val response = client.newCall(Request.Builder().url(url).header("Authorization", "Bearer revoked").build()).execute()

        assertEquals(200, response.code)
        assertNotEquals("revoked", controller.accessToken)
        assertEquals(listOf("refreshed"), events)
    }

    @Test
    fun switchingProfilesGivesTheOtherProfilesTokens() {
        signIn(TimeUtils.now())
        // The switch stores a token whose scope names the new profile.
        val result = controller.switchProfiles("prof-1", "prof-2")
        assertTrue(result.isSuccessful)
        assertEquals("profile:prof-2", store.info!!.authTokenResponse.scope)

        // The same switch a second time fails with an HttpException and leaves the stored token
        // untouched.
        val failed = controller.switchProfiles("prof-1", "prof-2")
        assertTrue(failed.error is HttpException)
        assertEquals("profile:prof-2", store.info!!.authTokenResponse.scope)
        // With currentExternalIp null in this setup, a refresh for the current address fails with
        // ProfileInfoNotAvailable, adding the second "failed".
        assertTrue(controller.refreshAccessTokenForCurrentIpAddress().error is ProfileInfoNotAvailable)
        assertEquals(listOf("refreshed", "failed", "failed"), events)
    }

    @Test
    fun theAppsConfigKeepsTheTokensForTheNextStart() {
        signIn(TimeUtils.now())
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // Both controllers get an AuthConfig built the same way on the application context, so
        // what one stores the other reads at creation.
        fun config() = AuthConfig(context, { error("not used") }, { connector }, { null }, { false }, { "prof-1" }, false)
        val app = AuthController(config())
        assertTrue(app.storeRefreshedInfo(store.info!!, store.obtainedAt))

        val restarted = AuthController(config())

        assertEquals(store.info!!.authTokenResponse.accessToken, restarted.accessToken)
        assertTrue(restarted.isAuthenticated)
        assertFalse(restarted.isAccessTokenExpired)
    }

    @Test
    fun anUnknownRefreshTokenIsAnUnrecoverableFailure() {
        signIn(TimeUtils.now() - 3600)
        // This refresh gives the "refreshed" that starts the expected events.
        controller.refreshAccessToken(true, false)
        // An expired token whose refresh token the stub does not know replaces the valid one.
        val stale = Token().apply { setAccessToken("a"); setRefreshToken("spent"); setExpiresIn(3600) }
        store.save(AuthenticationInfo.create(stale, null as IdmCredentialInfo?, 0), TimeUtils.now() - 3600)

        val result = controller.refreshAccessToken(false, false)

        // The stub rejects the refresh with an HTTP error, which isUnrecoverableRefreshFailure
        // classes as unrecoverable.
        assertTrue(result.error is HttpException)
        assertTrue(controller.isUnrecoverableRefreshFailure(result))
        assertEquals(listOf("refreshed", "failed"), events)
        store.clear()
        // With the store cleared, no refresh token is left, so even a refresh with true as its
        // first argument fails with NoTokenToRefresh.
        assertTrue(controller.refreshAccessToken(true, false).error is NoTokenToRefresh)
    }
}
