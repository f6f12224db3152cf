package com.symerex.client.auth

import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.rest.MobiRestConnector
import com.symerex.platform.identity.dto.ErrorWrapper

/**
 * What the [AuthController] works with: where the tokens are kept, how the identity service is
 * reached, who is signed in, and which identity errors end the session.
 */
interface AuthDependencies {
    val tokenStore: TokenStore

    /** The REST connector of the identity calls (token refresh, profile switch, network change). */
    val authRestConnectorGetter: () -> MobiRestConnector

    /** The app's identity service plugin (sign-in, automatic sign-in, IDAM renewal, sign-out). */
    val authServiceGetter: () -> IdmPlugin

    val profileSource: ProfileSource

    /** Whether the user signed in through the network (IP based) rather than with credentials. */
    val ipBasedLogin: Boolean

    fun refreshSettings(): RefreshSettings

    fun refreshConfig(): RefreshConfig

    /** Whether an identity error (as the service sent it) ends the session; true means it does. */
    fun isRecoverableHttpError(error: ErrorWrapper): Boolean

    /** Keeps the tokens of the signed-in user. */
    interface TokenStore {
        fun load(): AuthenticationInfo?

        /**
         * Stores [info], obtained at [obtainedAt] (the instant a RefreshResult carries, seconds of
         * TimeUtils.now()); false when it could not be stored.
         */
        fun save(info: AuthenticationInfo, obtainedAt: Long): Boolean

        fun clear()

        fun accessToken(): String?

        fun refreshToken(): String?

        fun isLoggedIn(): Boolean

        fun setBillingId(billingId: String)

        /**
         * The instant at which the stored tokens were obtained (as saved), from which their
         * lifetime runs: TokenValidator counts the expiry from it.
         */
        fun nowMillis(): Long
    }

    /** The profile in use and the device's external IP address, when known. */
    interface ProfileSource {
        val currentProfileId: String?
        val isAdminProfile: Boolean
        val currentExternalIp: String?
    }

    /** The device identity that token requests carry. */
    class RefreshSettings(
        val deviceId: String,
        val vuid: String = "",
        val alternateVuid: String = "",
        val nai: String = "",
        val wapProfile: String = "",
        val userAgent: String = ""
    )

    /** How often a token call is tried when the network fails. */
    class RefreshConfig(val maxAttempts: Int = 1)
}
