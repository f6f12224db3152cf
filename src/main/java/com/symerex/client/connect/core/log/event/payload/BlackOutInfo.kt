/*
 * Carries a blackout flag and blackout type string as Gson-annotated fields of a BaseEvent
 * payload, with value equality over both fields.
 */
package com.symerex.client.connect.core.log.event.payload

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent
import java.util.Objects

class BlackOutInfo : BaseEvent() {

    @SerializedName("static_blackout")
    var isStaticBlackOut: Boolean = false

    @SerializedName("blackout_type")
    private var blackOutType: String? = "NA"


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so a subclass instance never equals a BlackOutInfo, and
        // the type comparison tolerates null.
        return if (other == null || BlackOutInfo::class.java != other.javaClass) false else isStaticBlackOut == (other as BlackOutInfo).isStaticBlackOut && blackOutType == other.blackOutType
    }

    override fun hashCode(): Int {
        return Objects.hash(isStaticBlackOut, blackOutType)
    }

}
