package com.symerex.client.auth.data

import android.os.Parcel
import android.os.Parcelable

/**
 * The credentials that the IDAM sign-in service issued: its access and refresh tokens, how long the
 * access token lives (expiresIn, seconds from issuedAt, a time in milliseconds), the account's
 * billing id and how often a renewal has failed since.
 */
class IdmCredentialInfo(
    val authSource: String?,
    val accessToken: String?,
    val expiresIn: Int,
    val issuedAt: Long,
    val billingId: String?,
    val refreshToken: String?,
    val failedRenewals: Int
) : Parcelable {

    /** The IDAM account is known by its billing id. */
    val userId: String
        get() = billingId ?: ""

    /** The credentials can be used, or renewed, only with both tokens. */
    val isUsable: Boolean
        get() = !accessToken.isNullOrEmpty() && !refreshToken.isNullOrEmpty()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(authSource)
        dest.writeString(accessToken)
        dest.writeInt(expiresIn)
        dest.writeLong(issuedAt)
        dest.writeString(billingId)
        dest.writeString(refreshToken)
        dest.writeInt(failedRenewals)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<IdmCredentialInfo> {
        override fun createFromParcel(source: Parcel): IdmCredentialInfo = IdmCredentialInfo(
            source.readString(), source.readString(), source.readInt(), source.readLong(),
            source.readString(), source.readString(), source.readInt()
        )

        override fun newArray(size: Int): Array<IdmCredentialInfo?> = arrayOfNulls(size)
    }
}
