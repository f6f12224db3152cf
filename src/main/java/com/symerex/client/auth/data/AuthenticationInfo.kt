package com.symerex.client.auth.data

import android.os.Parcel
import android.os.Parcelable
import com.symerex.platform.identity.dto.Token

/**
 * What a sign-in produced: the backend's token answer, the IDAM credentials when the sign-in went
 * through IDAM, and how the user signed in (loginSource, an ordinal of AuthController.LoginSource).
 */
class AuthenticationInfo(
    val authTokenResponse: Token,
    val idmCredentialInfo: IdmCredentialInfo?,
    val loginSource: Int
) : Parcelable {

    /** Usable only with an access token. */
    val isValid: Boolean
        get() = !authTokenResponse.accessToken.isNullOrEmpty()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(authTokenResponse, flags)
        dest.writeParcelable(idmCredentialInfo, flags)
        dest.writeInt(loginSource)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AuthenticationInfo> {
        /** Info for a token answer; without one the info is not valid. */
        @JvmStatic
        fun create(token: Token?, idmCredentialInfo: IdmCredentialInfo?, loginSource: Int): AuthenticationInfo =
            AuthenticationInfo(token ?: Token(), idmCredentialInfo, loginSource)

        override fun createFromParcel(source: Parcel): AuthenticationInfo = AuthenticationInfo(
            source.readParcelable(Token::class.java.classLoader) ?: Token(),
            source.readParcelable(IdmCredentialInfo::class.java.classLoader),
            source.readInt()
        )

        override fun newArray(size: Int): Array<AuthenticationInfo?> = arrayOfNulls(size)
    }
}
