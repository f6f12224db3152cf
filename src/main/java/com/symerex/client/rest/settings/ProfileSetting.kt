package com.symerex.client.rest.settings

/**
 * One profile setting: its name and its value (Base64 of the UTF-8 text).
 */
class ProfileSetting {
    var name: String = ""
    var value: String = ""
}
