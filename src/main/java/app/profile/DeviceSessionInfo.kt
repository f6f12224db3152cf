package app.profile

import com.google.gson.annotations.SerializedName

/**
 * Each field maps to the snake_case JSON key in its annotation, defaulting to empty.
 */
class DeviceSessionInfo {
    @SerializedName("profile_id")
    var profileId = ""

    @SerializedName("account_id")
    var accountId = ""

    @SerializedName("uid")
    var uid = ""

    @SerializedName("device_type")
    var deviceType = ""

    @SerializedName("operator")
    var `operator` = ""

    /** The device's id, sent to the sign-up page with the profile. */
    @SerializedName("device_id")
    var deviceId = ""

    /** The active profile, under the name the sign-up screen fills it by (sent as profile_id). */
    var activeProfileId: String
        get() = profileId
        set(value) {
            profileId = value
        }

    /** The profile's external user id, sent as uid ("" when the profile has none). */
    var externalUserId: String?
        get() = uid
        set(value) {
            uid = value ?: ""
        }

    /** The build's carrier, sent as operator. */
    var carrier: String
        get() = operator
        set(value) {
            operator = value
        }
}
