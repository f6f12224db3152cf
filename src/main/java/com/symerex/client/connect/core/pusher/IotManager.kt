package com.symerex.client.connect.core.pusher

import app.push.PushEventHandler
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus

/**
 * The push connection (AWS IoT MQTT): the connection's last status and the handler subscribed
 * for each user. DispatchAdapter.onStatusChanged records each status and subscribes the user's
 * handler again on every (re)connect.
 */
class IotManager {

    var status: AWSIotMqttClientStatus? = null

    private val handlers = HashMap<String, PushEventHandler>()

    /** Subscribes [handler] to the push events of [userId], in place of an earlier one. */
    @Synchronized
    fun subscribe(userId: String, handler: PushEventHandler) {
        handlers[userId] = handler
    }
}
