package com.symerex.client.connect.core.log.event.performance

import com.google.gson.annotations.SerializedName
import com.symerex.client.connect.core.log.BaseEvent

/**
 * Every timing starts at -1, so a value that was never recorded can be told apart from a real
 * measurement of 0.
 */
class DevStartupInfo : BaseEvent() {

    /**
     * Whether the user was requested to interact with the screen during the startup flow.
     */
    @SerializedName("req_user_interaction")
    var reqUserInteraction: Boolean = false

    /**
     * The timestamp when the app is first launched.
     */
    @SerializedName("app_launch_time")
    private var appLaunchTime: Long = -1

    /**
     * Time taken for the Application object to initialise.
     */
    @SerializedName("app_creation_time")
    var appCreationTime: Long = -1

    /**
     * Time taken for prelogin to complete.
     */
    @SerializedName("prelogin_duration")
    var preloginDuration: Long = -1

    /**
     * Time taken for logging in.
     */
    @SerializedName("login_duration")
    var loginDuration: Long = -1

    /**
     * Duration of the app startup.
     */
    @SerializedName("startup_duration")
    var startupDuration: Long = -1

    /**
     * Uptime of the device.
     */
    @SerializedName("device_uptime")
    var deviceUpTime: Long = -1

    /**
     * All seven fields take part, including the private appLaunchTime. hashCode combines the same
     * seven in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DevStartupInfo

        if (appLaunchTime != other.appLaunchTime) return false
        if (appCreationTime != other.appCreationTime) return false
        if (preloginDuration != other.preloginDuration) return false
        if (loginDuration != other.loginDuration) return false
        if (startupDuration != other.startupDuration) return false
        if (reqUserInteraction != other.reqUserInteraction) return false
        if (deviceUpTime != other.deviceUpTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = appLaunchTime.hashCode()
        result = 31 * result + appCreationTime.hashCode()
        result = 31 * result + preloginDuration.hashCode()
        result = 31 * result + loginDuration.hashCode()
        result = 31 * result + startupDuration.hashCode()
        result = 31 * result + reqUserInteraction.hashCode()
        result = 31 * result + deviceUpTime.hashCode()
        return result
    }
}
