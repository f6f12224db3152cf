/*
 * Accumulates records into an org.json array. Each addGarveTixInfo call turns one GarveTixData
 * into a JSONObject with short keys and appends it, and the reset method starts a fresh array.
 * Equality and hashing delegate to whichever array is current.
 */
package com.symerex.client.connect.core.log.event.payload

import com.symerex.client.connect.core.log.BaseEvent
import org.json.JSONArray
import org.json.JSONObject
import java.util.Objects

class GarveTixInfo : BaseEvent() {

    /**
     * The private setter limits replacement to this class, but a caller holding the array can
     * still append to it directly.
     */
    var garveTixInfoArray = JSONArray()
        private set

    fun addGarveTixInfo(garveTixData: GarveTixData) {
        val jsonObject = JSONObject()
        // putOpt skips the key when the value is null, so a record with no pause duration, for
        // example, simply has no "d" key.
        jsonObject.putOpt("ta", garveTixData.garveTixAction)
        jsonObject.putOpt("toe", garveTixData.timeOfEvent)
        jsonObject.putOpt("s_pos", garveTixData.actionStartPlaybackPos)
        jsonObject.putOpt("e_pos", garveTixData.actionEndPlaybackPos)
        jsonObject.putOpt("d", garveTixData.pauseDuration)
        garveTixInfoArray.put(jsonObject)
    }

    /**
     * This replaces the array instead of clearing it. A reference taken earlier from
     * garveTixInfoArray keeps the old entries.
     */
    fun resetGarveTixInfoArray() {
        garveTixInfoArray = JSONArray()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return if (other == null || GarveTixInfo::class.java != other.javaClass) false else Objects.equals(
            garveTixInfoArray,
            (other as GarveTixInfo).garveTixInfoArray
        )
    }

    override fun hashCode(): Int {
        return Objects.hash(garveTixInfoArray)
    }
}
