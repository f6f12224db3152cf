package com.symerex.client.auth

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import com.google.gson.Gson
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.auth.data.IdmCredentialInfo
import com.symerex.client.rest.MobiRestConnector
import com.symerex.platform.identity.dto.ErrorWrapper

/**
 * The app's [AuthDependencies]: the tokens are kept in the app's private preferences, the identity
 * calls go through the connector that [restConnectorGetter] gives, and [authErrorUnrecoverable] says
 * which identity errors end the session.
 */
class AuthConfig(
    val context: Context,
    private val idmPluginProvider: () -> IdmPlugin,
    private val restConnectorGetter: () -> MobiRestConnector,
    val secureHostGetter: () -> String?,
    private val authErrorUnrecoverable: (ErrorWrapper) -> Boolean,
    private val activeProfileIdGetter: () -> String?,
    val multiProfileEnabled: Boolean,
) : AuthDependencies {

    override val tokenStore: AuthDependencies.TokenStore = PreferencesTokenStore(
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    )

    override val authRestConnectorGetter: () -> MobiRestConnector = restConnectorGetter

    override val authServiceGetter: () -> IdmPlugin = idmPluginProvider

    override val profileSource: AuthDependencies.ProfileSource = object : AuthDependencies.ProfileSource {
        override val currentProfileId: String?
            get() = activeProfileIdGetter()
        /** Without multiple profiles the one profile is the account's admin profile. */
        override val isAdminProfile: Boolean
            get() = !multiProfileEnabled
        /** The device's public IP address as the echo-IP check found it (ClientUtils.getPublicIp), null until known. */
        override val currentExternalIp: String?
            get() = com.symerex.client.connect.core.util.ClientUtils.getPublicIp()?.ifEmpty { null }
    }

    /** A user who signed in through the network renews the tokens through the identity plugin. */
    override val ipBasedLogin: Boolean
        get() = tokenStore.load()?.loginSource == AuthController.LoginSource.IPAddress.ordinal

    override fun refreshSettings() = AuthDependencies.RefreshSettings(
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    )

    override fun refreshConfig() = AuthDependencies.RefreshConfig(REFRESH_ATTEMPTS)

    override fun isRecoverableHttpError(error: ErrorWrapper): Boolean = authErrorUnrecoverable(error)

    /** Keeps the authentication as JSON, with the instant it was obtained at, in [preferences]. */
    private class PreferencesTokenStore(private val preferences: SharedPreferences) : AuthDependencies.TokenStore {
        private val gson = Gson()

        override fun load(): AuthenticationInfo? =
            preferences.getString(KEY_INFO, null)?.let { gson.fromJson(it, AuthenticationInfo::class.java) }

        override fun save(info: AuthenticationInfo, obtainedAt: Long): Boolean =
            preferences.edit().putString(KEY_INFO, gson.toJson(info)).putLong(KEY_OBTAINED_AT, obtainedAt).commit()

        override fun clear() {
            preferences.edit().remove(KEY_INFO).remove(KEY_OBTAINED_AT).commit()
        }

        override fun accessToken(): String? = load()?.authTokenResponse?.accessToken

        override fun refreshToken(): String? = load()?.authTokenResponse?.refreshToken

        override fun isLoggedIn(): Boolean = load()?.isValid == true

        override fun setBillingId(billingId: String) {
            val info = load() ?: return
            val idm = info.idmCredentialInfo
            val updated = IdmCredentialInfo(
                idm?.authSource, idm?.accessToken, idm?.expiresIn ?: 0, idm?.issuedAt ?: 0L,
                billingId, idm?.refreshToken, idm?.failedRenewals ?: 0
            )
            save(AuthenticationInfo(info.authTokenResponse, updated, info.loginSource), nowMillis())
        }

        override fun nowMillis(): Long = preferences.getLong(KEY_OBTAINED_AT, 0L)
    }

    private companion object {
        const val PREFERENCES = "symerex_auth"
        const val KEY_INFO = "authentication_info"
        const val KEY_OBTAINED_AT = "obtained_at"
        const val REFRESH_ATTEMPTS = 3
    }
}
