package com.symerex.client.connect.core.log.event.payload

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent

/** The app versions of an upgrade, how long it took and whether one is under way, sent with the upgrade events. */
class UpgradeInfo : BaseEvent() {
    @JvmField
    @SerializedName("upgrade_from_version")
    var UpgradeFromVersion: String = "NA"

    @JvmField
    @SerializedName("upgrade_to_version")
    var UpgradeToVersion: String = "NA"

    @JvmField
    @SerializedName("upgrade_duration_secs")
    var UpgradeDurationSecs: String = "NA"

    @JvmField
    @SerializedName("upgrade_in_progress")
    var UpgradeInProgress: Boolean = false

    /**
     * Takes the versions of this launch and the one before, the upgrade's duration (null while it is
     * still unknown, e.g. when the upgrade is just starting) and its state.
     */
    fun update(toVersion: String?, fromVersion: String?, durationSecs: String?, inProgress: Boolean) {
        UpgradeToVersion = toVersion ?: "NA"
        UpgradeFromVersion = if (fromVersion.isNullOrEmpty()) "NA" else fromVersion
        UpgradeDurationSecs = durationSecs ?: "NA"
        UpgradeInProgress = inProgress
    }
}
