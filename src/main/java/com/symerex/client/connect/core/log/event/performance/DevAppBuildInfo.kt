/*
 * Holds build type and build flavor strings for a performance event. Both start as "NA" and are
 * set from outside through the two update methods, and both take part in equals and hashCode.
 */
package com.symerex.client.connect.core.log.event.performance

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent
import java.util.Objects

class DevAppBuildInfo : BaseEvent() {

    companion object {

    }

    @SerializedName("build_type")
    private var buildType: String? = "NA"

    @SerializedName("build_flavor")
    private var buildFlavor: String? = "NA"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // When other is null, its javaClass is null, so the comparison fails and null yields
        // false.
        if (javaClass != other?.javaClass) return false

        other as DevAppBuildInfo

        if (buildType != other.buildType) return false
        if (buildFlavor != other.buildFlavor) return false

        return true
    }

    override fun hashCode(): Int {
        return Objects.hash(buildType, buildFlavor)
    }

    fun updateBuildType(buildType: String) {
        this.buildType = buildType
    }

    fun updateBuildFlavor(buildFlavor: String) {
        this.buildFlavor = buildFlavor
    }
}
