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
}
