package com.symerex.client.rest.settings

import com.google.gson.annotations.SerializedName

/**
 * The settings stored for a profile, each a name with a Base64-encoded value.
 */
class ProfileSettings {
    @SerializedName("settings")
    var settingList: MutableList<ProfileSetting> = ArrayList()
}
