/*
 * Captures the context of one HPT ad tile when it is constructed: the ad values passed in, plus a
 * snapshot of carousel, screen, iteration count, time on screen and background state read from
 * AppLogger and LifecycleTracker. Gson writes the fields under their SerializedName keys when
 * click and error events put this object into their payloads. The values are copied at
 * construction, so later screen or lifecycle changes never reach an existing instance; only
 * carouselName can be changed afterwards.
 */
package com.symerex.client.connect.core.log.event.hpt

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.lifecycle.LifecycleTracker
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.BaseEvent
import com.symerex.client.util.TimeUtils

import java.util.Objects

class HPTCommonInfo : BaseEvent {

    @SerializedName("line_item_id") private var lineItemID: String
    @SerializedName("line_item_name") private var lineItemName: String
    @SerializedName("click_to_action") private var clickToAction: String
    @SerializedName("size") private var size: String = "292x30"
    @SerializedName("correlator") private var correlator: ULong
    @SerializedName("carousel_name") private var carouselName: String?
    @SerializedName("screen_name") private var screenName: String = "NA"
    @SerializedName("tile_position") private var tilePosition: Int
    @SerializedName("iteration_count") private var iterationCount: Int
    @SerializedName("time_on_screen") private var timeOnScreen: Long
    @SerializedName("is_background_session_expired") private var isBackgroundSessionExpired: String = "NA"
    @SerializedName("cache_max_age") private var cacheMaxAge: Int
    @SerializedName("ad_refresh_rate") private var adRefreshRate: Int
    @SerializedName("dwell_time") private var dwellTime: Int

    /**
     * Property initializers run before this body, so the "NA" defaults for screenName and
     * isBackgroundSessionExpired are always overwritten here, while size keeps "292x30".
     */
    constructor(lineItemId: String, lineItemName: String, clickToAction: String, correlator: ULong, tilePosition: Int, cacheMaxAge: Int, adRefreshRate: Int, dwellTime: Int) {
        this.lineItemID = lineItemId
        this.lineItemName = lineItemName
        this.clickToAction = clickToAction
        this.correlator = correlator
        this.carouselName = AppLogger.getInstance().hptInfo.carouselName
        this.screenName = AppLogger.getInstance().screenInfo.ScreenName
        this.tilePosition = tilePosition
        this.iterationCount = LifecycleTracker.getInstance().iterationCount
        // Clamped at zero: a screen entered at 10000 with the time now 12500 gives 2500, but a
        // clock reading earlier than the entry stamp gives 0 instead of a negative time.
        this.timeOnScreen = Math.max(0L, TimeUtils.getCurrentTime() - AppLogger.getInstance().hptInfo.screenEnterTimeStamp)
        val lifecycleTracker = LifecycleTracker.getInstance()
        // True only when the tracker reports background and either no background start time was
        // recorded (0) or the session has timed out; in the foreground it is always "false".
        this.isBackgroundSessionExpired = (lifecycleTracker.isInBackground && (lifecycleTracker.backgroundStartTime == 0L || lifecycleTracker.isSessionTimedOut())).toString()
        this.cacheMaxAge = cacheMaxAge
        this.adRefreshRate = adRefreshRate
        this.dwellTime = dwellTime
    }

    /**
     * Compares only the ten ad-identity fields; screen name, iteration count, time on screen and
     * background state are left out, so two snapshots of the same tile taken at different moments
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other?.javaClass !== HPTCommonInfo::class.java) {
            return false
        }
        other as HPTCommonInfo
        if (lineItemID != other.lineItemID) {
            return false
        }
        if (lineItemName != other.lineItemName) {
            return false
        }
        if (clickToAction != other.clickToAction) {
            return false
        }
        if (size != other.size) {
            return false
        }
        if (correlator != other.correlator) {
            return false
        }
        if (carouselName != other.carouselName) {
            return false
        }
        if (tilePosition != other.tilePosition) {
            return false
        }
        if (cacheMaxAge != other.cacheMaxAge) {
            return false
        }
        if (adRefreshRate != other.adRefreshRate) {
            return false
        }
        if (dwellTime != other.dwellTime) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val lineItemID = this.lineItemID
        val lineItemName = this.lineItemName
        val clickToAction = this.clickToAction
        val size = this.size
        val correlator = this.correlator
        return Objects.hash(lineItemID, lineItemName, clickToAction, size, correlator, carouselName, tilePosition, cacheMaxAge, adRefreshRate, dwellTime)
    }

    /**
     * carouselName takes part in both equals and hashCode, so setting it changes the instance's
     * equality and its hash.
     */
    fun setCarouselName(carouselName: String?) {
        this.carouselName = carouselName
    }
}
