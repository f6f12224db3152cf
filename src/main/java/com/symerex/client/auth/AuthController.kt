package com.symerex.client.auth

import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.internal.AccessTokenRefresher
import com.symerex.client.util.TimeUtil
import com.symerex.client.util.execute
import auth.TokenListener as TokenStatusListener
import auth.TokenValidator
import retrofit2.HttpException
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Controller for authentication, providing access token retrieval and
 * token refresh capabilities.
 */
class AuthController
constructor(private val deps: AuthDependencies) {

    companion object {
        /**
         * Replaceable at runtime. The default logger drops every message, so nothing is logged
         * until a real provider is assigned.
         */
        var logger: LogProvider = object : LogProvider {
            override val log: LogProvider.Logger
                // default logger discards all messages
                get() = object : LogProvider.Logger {
                    override fun v(tag: String, message: String) {}

                    override fun d(tag: String, message: String) {}

                    override fun i(tag: String, message: String) {}

                    override fun e(tag: String, message: String) {}
                }
        }

        /** Used to synchronize refresh/httpinterceptor calls  */
        private val refreshLock = ReentrantLock()

        /**
         * Called while refreshLock is already held by the caller. ReentrantLock lets the same
         * thread take it again, and doRefreshAccessToken takes it once more.
         */
        private fun refreshOrReuseToken(controller: AuthController): RefreshResult {

            // the lock is held while checking the token, so a refresh in progress
            // finishes before the current access token is looked at
            refreshLock.withLock {
                if (!controller.isAccessTokenValid) {
                    return controller.doRefreshAccessToken(false)
                }
                // token is still valid, return the current information
                val currInfo = controller.authInfo ?: return RefreshResult(NoTokenToRefresh(), null, null)
                logger.log.i("Auth", "access token still valid")
                val now = controller.deps.tokenStore.nowMillis()
                return if (currInfo.isValid)
                    RefreshResult(null, currInfo, now)
                else
                // no valid tokens yet
                    RefreshResult(NoTokenToRefresh(), null, null)
            }
        }

        /**
         * Renews the Auth Info/Tokens automatically for anonymous Logins
         *
         * requires - only used for device id based login
         *
         * @param controller AuthController instance
         * Returns null if no valid auth info was received, NoTokenToRefresh if the renewal failed
         */
        private fun autoLoginRenew(controller: AuthController): RefreshResult? {
            var refreshResult: RefreshResult?
            try {
                val deps = controller.deps
                val client = deps.authRestConnectorGetter().httpClient
                val authService = deps.authServiceGetter()
                val authInfo = authService.autoLogin(client)
                // A missing or invalid result gives null rather than a failure result. Any
                // exception is logged and turned into NoTokenToRefresh.
                refreshResult = if (authInfo != null && authInfo.isValid) {
                    val now = TimeUtil.nowMillis()
                    if (authInfo.isValid)
                        RefreshResult(null, authInfo, now)
                    else
                        RefreshResult(NoTokenToRefresh(), null, null)
                } else {
                    null
                }
            } catch (e: Exception) {
                logger.log.e("Auth", "Failed to Renew Token for Device Id based Login : " + e.message)
                refreshResult = RefreshResult(NoTokenToRefresh(), null, null)
            }
            return refreshResult
        }

        /**
         * Renews the Auth Info/Tokens using the existing Mobi Token and IDAM Token
         *
         * requires - only used for username-password based login
         *
         * @param controller AuthController instance
         * @param refreshToken current refresh token
         * @param authInfo - current AuthenticationInfo object
         * Returns null if there is no IDAM info, NoTokenToRefresh if the renewal failed
         */
        private fun renewUsingIdamInfo(controller: AuthController, refreshToken: String?, authInfo: AuthenticationInfo): RefreshResult? {
            var refreshResult: RefreshResult? = null
            try {
                val deps = controller.deps
                val client = deps.authRestConnectorGetter().httpClient
                val idmInfo = authInfo.idmCredentialInfo

                if (idmInfo != null) {
                    val authService = deps.authServiceGetter()
                    refreshResult = authService.renewMobiTokensUsingIDAMInfo(client, idmInfo, refreshToken)
                }
            } catch (e: AuthenticationException) {
                logger.log.e("Auth", "Failed to Renew Mobi Token using IDAM token : " + e.message)
                refreshResult = RefreshResult(NoTokenToRefresh(), null, null)
            }
            return refreshResult
        }

    }

    /** Type of login source username password/ip else device id */
    enum class LoginSource {
        /**
         * Stored auth info is compared against these ordinals, so reordering or inserting entries
         * changes how saved loginSource values are read.
         */
        UsernamePassword,
        IPAddress,
        DeviceId
    }

    // Copy-on-write, so listeners can be added or removed while a notification loop is iterating.
    // Adding the same listener twice has no effect.
    private val listeners = CopyOnWriteArraySet<TokenStatusListener>()
    val authErrorInterceptor: Lazy<AuthErrorInterceptor> = lazy { AuthErrorInterceptor(this) }



    private fun createTokenRefresher(authInfo: AuthenticationInfo?): AccessTokenRefresher {
        val deps = deps
        val profileSource = deps.profileSource
        return AccessTokenRefresher(
                deps.authRestConnectorGetter(),
                deps.authServiceGetter(),
                profileSource.currentProfileId,
                profileSource.isAdminProfile,
                deps.refreshSettings(),
                deps.refreshConfig(),
                authInfo,
                deps.tokenStore.nowMillis())
    }

    @Synchronized
    fun clearAuthentication() {
        val deps = deps

        // With nothing stored, there is no logout call and no onTokenCleared notification.
        if (deps.tokenStore.load() == null) {
            // already cleared
            return
        }

        logger.log.i("Auth", "clearAuthentication() START")

        val authService = deps.authServiceGetter()
        val client = deps.authRestConnectorGetter().httpClient
        // authInfo is read from the token store, so logout has to run before the store is cleared.
        authService.logout(client, authInfo)

        deps.tokenStore.clear()

        for (listener in listeners) {
            listener.onTokenCleared()
        }
        logger.log.i("Auth", "clearAuthentication() END")
    }

    /**
     * The current access token, or null if not authenticated.
     */
    val accessToken: String?
        @Synchronized get() = deps.tokenStore.accessToken()

    /**
     * The current Bearer access token, or null if not authenticated.
     */
    val bearerToken: String?
        @Synchronized get() {
            val token = accessToken
            val bearerToken = "Bearer $token"
            // An empty token gives null instead of a bare "Bearer " header.
            return if (token != null && token.isNotEmpty()) bearerToken else null
        }

    /**
     * The current refresh token, or null if not authenticated.
     */
    val refreshToken: String?
        @Synchronized get() = deps.tokenStore.refreshToken()

    /**
     * Returns true if the token store reports a logged in user.
     */
    val isAuthenticated: Boolean
        @Synchronized get() = deps.tokenStore.isLoggedIn()

    /** Whether a user is signed in (the same as [isAuthenticated]), in the call form the logout sequence uses. */
    fun isLoggedIn(): Boolean = isAuthenticated

    /** Whether nobody is signed in (MediaErrorUtils shows no media error to an anonymous user in anonymous mode). */
    fun isAnonymous(): Boolean = !isAuthenticated

    /**
     * Returns true if the current access token is expired, false if valid, or false if not authenticated.
     */
    val isAccessTokenExpired: Boolean
        @Synchronized get() {
            // With nothing stored, both isAccessTokenExpired and isAccessTokenValid are false.
            val authInfo = deps.tokenStore.load() ?: return false
            return isExpired(authInfo)
        }

    /**
     * Returns true if the current access token is valid, or false if invalid or not authenticated.
     */
    val isAccessTokenValid: Boolean
        @Synchronized get() {
            val authInfo = deps.tokenStore.load() ?: return false
            return !isExpired(authInfo)
        }

    /**
     * The current authentication info, or null if not authenticated.
     */
    val authInfo: AuthenticationInfo?
        @Synchronized get() = deps.tokenStore.load()

    /**
     * Renews the access and refresh token, unless the current access token is still valid
     * and the refresh is not forced.
     *
     * @returns a token which may have been refreshed
     * @throws InterruptedException if the thread is interrupted.
     */
    fun refreshAccessToken(force: Boolean, keepCurrentTokenOnFailure: Boolean): RefreshResult {

        val result: RefreshResult = execute {
            // If another thread holds the lock, it is refreshing, so this thread waits and returns
            // whatever was stored rather than refreshing a second time. The stored info is checked
            // with isValid only, not for expiry.
            if (!refreshLock.tryLock()) {
                // this lock is currently locked, wait for it and return the stored info
                refreshLock.withLock {
                    val authInfo = authInfo
                    if (authInfo != null) {
                        val now = deps.tokenStore.nowMillis()
                        return@execute if (authInfo.isValid)
                            RefreshResult(null, authInfo, now)
                        else
                        // no valid tokens yet
                            RefreshResult(NoTokenToRefresh(), null, null)
                    } else {
                        return@execute RefreshResult(NoTokenToRefresh(), null, null)
                    }
                }
            } else {
                try {
                    // obtained refresh lock, perform refresh if refresh not already done
                    val refreshResult = if (force) {
                        logger.log.i("Auth", "refreshAccessToken: forcing refresh of access token")
                        doRefreshAccessToken(keepCurrentTokenOnFailure)
                    } else {
                        refreshOrReuseToken(this)
                    }
                    return@execute refreshResult
                } finally {
                    // Unlocks only the hold taken by the successful tryLock. The waiting branch
                    // releases its own hold through withLock.
                    refreshLock.unlock()
                }
            }
        }

        // persistRefreshResult re-sets the interrupt flag before throwing, so interruption is
        // checked once execute returns.
        if (Thread.currentThread().isInterrupted) {
            throw InterruptedException()
        }

        logger.log.i("Auth", "refresh result: " + result.isSuccessful + ", notifying listeners")

        // A failure with keepCurrentTokenOnFailure returns early, so no listener sees
        // onTokenRefreshFailed.
        if (keepCurrentTokenOnFailure && result.error != null) {

            // listeners are not told of a failure when the current token is kept
            return result
        }

        // inform listeners
        notifyListeners(result)

        return result
    }


    /**
     * Renews the Auth Info/Tokens for the current profileId and currentExternalIP.
     *
     * If the current access token is expired it is refreshed with the refresh token instead.
     */
    @Throws(InterruptedException::class)
    public fun refreshAccessTokenForCurrentIpAddress(): RefreshResult {
        val result = execute {
            refreshLock.withLock {
                val deps = deps
                val profileId = deps.profileSource.currentProfileId
                val currentExternalIP = deps.profileSource.currentExternalIp
                val authInfo = authInfo
                val refreshResult: RefreshResult
                // An expired token goes through the plain refresh-token path, even when the
                // profile and IP are known.
                if (isAccessTokenExpired) {
                    refreshResult = createTokenRefresher(authInfo).refresh(
                            refreshToken,
                            deps.ipBasedLogin,
                            false)
                } else if (authInfo == null) {
                    refreshResult = RefreshResult(NoTokenToRefresh(), null, null)
                } else if (profileId == null || currentExternalIP == null) {
                    // the profile/ip info required for this refresh call is missing
                    refreshResult = RefreshResult(ProfileInfoNotAvailable(), null, null)
                } else {
                    // have required info, create a token refresher to carry out the refresh logic
                    val refresher = createTokenRefresher(authInfo)
                    refreshResult = refresher.refreshForIp(
                            deps.tokenStore,
                            profileId,
                            currentExternalIP)
                }

                logger.log.i("Auth", "refreshAccessTokenForCurrentIpAddress: refresh result: " + refreshResult.isSuccessful)

                // The || short-circuits, so the result is only persisted when the refresh
                // succeeded. Listeners are notified either way.
                if (!refreshResult.isSuccessful || !persistRefreshResult(refreshResult)) {
                    logger.log.e("Auth", "refreshAccessTokenForCurrentIpAddress: could not successfully refresh "
                            + "or save access token: " + refreshResult)
                } else {
                    logger.log.i("Auth", "refreshAccessTokenForCurrentIpAddress: successfully refreshed and saved")
                }
                return@execute refreshResult
            }
        }

        if (Thread.currentThread().isInterrupted) {
            throw InterruptedException()
        }

        logger.log.d("Auth", "refreshAccessTokenForCurrentIpAddress: notifying listeners")

        // inform listeners
        notifyListeners(result)

        return result
    }

    private fun doRefreshAccessToken(keepCurrentTokenOnFailure: Boolean): RefreshResult {

        refreshLock.withLock {
            val authInfo = authInfo

            logger.log.i("Auth", "refreshing access token")
            val refresher = createTokenRefresher(authInfo)
            val refreshResult = refresher.refresh(
                    refreshToken,
                    deps.ipBasedLogin,
                    keepCurrentTokenOnFailure)
            if (persistRefreshResult(refreshResult)) {
                logger.log.i("Auth", "refreshAccessToken: successfully refreshed and saved access token")
            } else {
                logger.log.e("Auth", "refreshAccessToken: could not successfully refresh or save access token: " + refreshResult)
            }
            return refreshResult
        }
    }

    /**
     * Subscribe to receive auth token status updates.
     */
    fun addTokenStatusListener(listener: TokenStatusListener) {
        logger.log.v("Auth", "adding token status listener $listener")
        listeners.add(listener)
    }

    /**
     * Inform listeners of auth status results.
     */
    private fun notifyListeners(result: RefreshResult) {

        // update listeners on the auth status
        val validInfo = result.info?.isValid ?: false
        // onTokenRefreshed needs both a successful result and info that reports isValid. Anything
        // else counts as a failure for listeners.
        if (validInfo && result.isSuccessful) {
            logger.log.i("Auth", "notifying " + listeners.size + " listeners of token refresh")
            for (listener in listeners) {
                listener.onTokenRefreshed(result)
            }
        } else {
            logger.log.i("Auth", "notifying listeners token refresh failed")
            for (listener in listeners) {
                listener.onTokenRefreshFailed(result)
            }
        }
    }

    /**
     * Determine if a refresh result is not recoverable because of the error encountered.
     */
    fun isUnrecoverableRefreshFailure(refreshResult: RefreshResult): Boolean {
        // Branches are tested in order, so any IOException, including InterruptedIOException, is
        // treated as recoverable before later checks.
        return when (refreshResult.error) {
            is RefreshTokensExpiredException -> {
                logger.log.e("Auth", "IDAM tokens expired - unrecoverable")
                true
            }
            is AccountSuspendedException -> {
                logger.log.e("Auth", "account has been suspended - unrecoverable")
                true
            }
            is AuthModeChangedException -> {
                logger.log.e("Auth", "Authentication mode (singlepass/twopass) changed - unrecoverable")
                true
            }
            is NoTokenToRefresh -> {
                logger.log.e("Auth", "no token available after refresh - unrecoverable")
                true
            }
            is IOException -> {
                logger.log.e("Auth", "io error during token refresh")
                false
            }
            is AutoLoginTokenRefreshException -> {
                logger.log.e("Auth", "failed to refresh tokens for Auto Login - unrecoverable")
                true
            }
            is HttpException -> {
                // The value from deps.isRecoverableHttpError is returned unchanged. Here true
                // means the failure is unrecoverable.
                val isFatal =
                        deps.isRecoverableHttpError(
                                HttpErrorParser.parse(refreshResult.error as HttpException))
                if (isFatal) {
                    logger.log.e("Auth", "http error - cannot recover")
                } else {
                    logger.log.e("Auth", "unexpected http error")
                }
                isFatal
            }
            else -> {
                logger.log.e("Auth", "unexpected error occurred refreshing token: " + refreshResult)
                false
            }
        }
    }

    @Throws(InterruptedException::class)
    fun forceRenewTokens() {

        execute {
            refreshLock.withLock {

                var refreshResult: RefreshResult?

                val deps = deps
                val currentProfileId = deps.profileSource.currentProfileId
                val currentExternalIP = deps.profileSource.currentExternalIp
                val authInfo = authInfo
                if (authInfo == null) {
                    refreshResult = RefreshResult(NoTokenToRefresh(), null, null)
                } else if (authInfo.loginSource == LoginSource.DeviceId.ordinal) {
                    refreshResult = autoLoginRenew(this)
                } else if (authInfo.loginSource == LoginSource.UsernamePassword.ordinal) {
                    if (deps.ipBasedLogin) {
                        if (currentProfileId == null || currentExternalIP == null) {
                            // the profile/ip info required for this refresh call is missing
                            refreshResult = RefreshResult(ProfileInfoNotAvailable(), null, null)
                        } else {
                            // have required info, create a token refresher to carry out the refresh logic
                            val refresher = createTokenRefresher(authInfo)
                            refreshResult = refresher.refreshForIp(
                                    deps.tokenStore,
                                    currentProfileId,
                                    currentExternalIP)
                        }
                    } else {
                        val refreshToken = refreshToken
                        refreshResult = renewUsingIdamInfo(this, refreshToken, authInfo)
                    }
                } else {
                    refreshResult = RefreshResult(NoTokenToRefresh(), null, null)
                }

                logger.log.i("Auth", "forceRenewTokens: Renewed Tokens valid : " + refreshResult?.isSuccessful)

                // A null result (auto login with no valid info, or no IDAM info) counts as a
                // failure. Nothing is persisted, and the result is dropped without notifying
                // listeners.
                if (refreshResult == null || (!refreshResult!!.isSuccessful || !persistRefreshResult(refreshResult!!))) {
                    logger.log.e("Auth", "forceRenewTokens: could not successfully renew "
                            + "or save access token: " + refreshResult)
                } else {
                    logger.log.i("Auth", "forceRenewTokens: successfully renewed and saved")
                }

                return@execute refreshResult
            }
        }

        if (Thread.currentThread().isInterrupted) {
            throw InterruptedException()
        }
    }

    @Synchronized
    fun storeRefreshedInfo(authInfo: AuthenticationInfo, expiresAt: Long): Boolean {

        // expiresAt is used only when the info is valid. Listeners are notified only after the
        // store accepts the result.
        val refreshResult: RefreshResult = if (authInfo.isValid)
            RefreshResult(null, authInfo, expiresAt)
        else
            RefreshResult(NoTokenToRefresh(), null, null)

        return if (persistRefreshResult(refreshResult)) {
            notifyListeners(refreshResult)
            true
        } else {
            false
        }
    }

    /**
     * Associates a new billing ID to the current user information.
     */
    @Synchronized
    fun setBillingId(billingId: String) {
        deps.tokenStore.setBillingId(billingId)
    }

    /**
     * Stores up-to-date auth info/tokens from a refresh result.
     *
     * @see #refreshAccessToken
     */
    private fun persistRefreshResult(refreshResult: RefreshResult): Boolean {

        // Thread.interrupted() clears the flag while the token store is written. The flag is
        // restored below before any InterruptedException is thrown.
        val wasInterrupted = Thread.interrupted()

        val successfulRefresh = refreshResult.isSuccessful
        val validTwoPassInfo = refreshResult.info != null && refreshResult.info!!.idmCredentialInfo != null && refreshResult.info!!.idmCredentialInfo!!.isUsable
        // A failed refresh is still stored if it carries usable IDAM credential info.
        val canPersistRefreshResult = successfulRefresh || validTwoPassInfo
        val refreshInfo = refreshResult.info
        val expiresAt = refreshResult.expiresAt

        val success: Boolean
        // Saving needs info, permission from the checks above and an expiry time. Missing any one
        // of them means false.
        if (refreshInfo != null && canPersistRefreshResult && expiresAt != null) {
            if (deps.tokenStore.save(refreshInfo, expiresAt)) {
                // store the tokens persistently
                logger.log.i("Auth", "saved auth info result successfully")
                success = true
            } else {
                logger.log.e("Auth", "could not save refresh result: error persisting auth info")
                success = false
            }
        } else {
            logger.log.e("Auth", "could not save refresh result: no token or expired token")
            success = false
        }

        var interruptException: InterruptedException? = null
        // The interrupt check runs after the save, so tokens that were already received are kept
        // before the interruption is passed on.
        when (refreshResult.error) {
            is InterruptedException -> {
                logger.log.d("Auth", "re-throwing InterruptedException")
                Thread.currentThread().interrupt()
                interruptException = refreshResult.error as InterruptedException
            }
            is InterruptedIOException -> {
                logger.log.d("Auth", "re-throwing InterruptedIOException")
                Thread.currentThread().interrupt()
                // The InterruptedIOException is turned into an InterruptedException that keeps its
                // message.
                interruptException = InterruptedException((refreshResult.error as InterruptedIOException).message)
            }
            else -> if (wasInterrupted) {
                logger.log.d("Auth", "thread interrupted, throwing InterruptedException")
                Thread.currentThread().interrupt()
                interruptException = InterruptedException()
            }
        }

        if (interruptException != null) {
            throw interruptException
        }

        return success
    }

    /**
     * Switches the current profile being used to another inside the same account.
     *
     * @param fromProfileId The id of a profile in the current account.
     * @param toProfileId The id of a profile in the same account.
     * @returns a token which may have been refreshed
     * @throws InterruptedException if the thread is interrupted.
     */
    public fun switchProfiles(fromProfileId: String, toProfileId: String): RefreshResult {

        val result = execute {
            refreshLock.withLock {
                logger.log.i("Auth", "switchProfiles() START")
                try {
                    // The result is ignored. The call only makes sure a fresh token is stored
                    // before authInfo is read for the switch.
                    refreshOrReuseToken(this)

                    val authInfo = authInfo
                    val refreshResult: RefreshResult
                    if (authInfo != null) {
                        val refresher = createTokenRefresher(authInfo)
                        refreshResult = refresher.switchProfile(
                                fromProfileId,
                                toProfileId)

                        // A failed switch is not persisted, but listeners are still notified of
                        // the failure below.
                        if (refreshResult.isSuccessful) {
                            persistRefreshResult(refreshResult)
                            logger.log.i("Auth", "switch profile result: " + refreshResult)
                        }
                    } else {
                        refreshResult = RefreshResult(NoTokenToRefresh(), null, null)
                    }

                    return@execute refreshResult
                } finally {
                    logger.log.i("Auth", "switchProfiles() END")
                }
            }
        }

        if (Thread.currentThread().isInterrupted) {
            throw InterruptedException()
        }

        logger.log.v("Auth", "switchProfiles: notifying listeners")

        // inform listeners
        notifyListeners(result)

        return result
    }

    private fun isExpired(authInfo: AuthenticationInfo): Boolean {
        val result = TokenValidator.isTokenExpired(authInfo, deps.tokenStore.nowMillis())
        logger.log.v("Auth", "has expired access token: $result")
        return result
    }

    /**
     * Unsubscribe to receive auth token status updates.
     */
    fun removeTokenStatusListener(listener: TokenStatusListener) {
        logger.log.v("Auth", "removing token status listener $listener")
        listeners.remove(listener)
    }


    /** When the stored access token was obtained (ms), 0 when none is stored. */
    val accessTokenObtainedAt: Long
        get() = deps.tokenStore.nowMillis() * 1000

    /** The app's side of authentication (token store, identity errors that end the session). */
    val callbacks: AuthDependencies
        get() = deps

    /** The sign-in settings that the client config gives the controller at start (LoadClientConfigTask). */
    val config = Config()

    class Config {
        /** The operator signs users in with single-pass (one step) authentication. */
        @Volatile
        var supportSinglePassAuth = false
    }

    /**
     * The signed-in user as the guide's recording endpoints take it: their Authorization header,
     * the Bearer access token (null when not authenticated).
     */
    fun getUserId(): String? = bearerToken

    /**
     * The app signs users up through the OTT sign-up flow (the build's OTT sign-up option), whose
     * alerts carry a title.
     */
    fun isNewSignupFlow(): Boolean = com.symerex.client.util.DefaultOptions.defaults.ottSignupEnabled

    /** The token that the aggregator's carousel requests send as their Authorization header ([bearerToken]). */
    fun getToken(): String? = bearerToken

    /** The signed-in session's key ([accessToken]) that the personalised recommendation requests send as their session id. */
    fun getSessionKey(): String? = accessToken
}
