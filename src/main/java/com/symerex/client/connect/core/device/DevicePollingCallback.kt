package com.symerex.client.connect.core.device

/**
 * Told on each tick of the device pollers: time to register the device again, or to check its
 * status.
 */
interface DevicePollingCallback {
    fun onRegistrationPoll()

    fun onStatusCheckPoll()

    /**
     * One tick of a poller that was not told which job it runs (app.aggregator.TaskDispatcher kind
     * 13, its only caller).
     */
    fun onPoll()
}
