/*
 * Holds per-screen HPT state: the time the screen was entered and the carousel name, which are
 * fields of the same names that HPTCommonInfo reads from AppLogger's hptInfo to build its
 * snapshot.
 */
package com.symerex.client.connect.core.log.event.hpt

import com.symerex.client.connect.core.log.BaseEvent
import com.symerex.client.util.TimeUtils

import java.util.Objects

class HPTInfo : BaseEvent() {
    var screenEnterTimeStamp: Long = TimeUtils.getCurrentTime()
        private set

    var carouselName: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other?.javaClass !== HPTInfo::class.java) {
            return false
        }
        return (screenEnterTimeStamp == (other as HPTInfo).screenEnterTimeStamp)
                && carouselName == other.carouselName
    }

    override fun hashCode(): Int {
        return Objects.hash(screenEnterTimeStamp, carouselName)
    }

    /**
     * The setter is private, so this is the only way to move the entry stamp after construction.
     */
    fun resetScreenEnterTime() {
        screenEnterTimeStamp = TimeUtils.getCurrentTime()
    }
}
