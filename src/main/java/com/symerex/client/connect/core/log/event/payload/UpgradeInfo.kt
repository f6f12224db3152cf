package com.symerex.client.connect.core.log.event.payload

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent

/** The app versions of an upgrade, sent with the upgrade events. */
class UpgradeInfo : BaseEvent() {
    @JvmField
    @SerializedName("upgrade_from_version")
    var UpgradeFromVersion: String = "NA"

    @JvmField
    @SerializedName("upgrade_to_version")
    var UpgradeToVersion: String = "NA"
}
