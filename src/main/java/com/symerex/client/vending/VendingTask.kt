package com.symerex.client.vending

/**
 * A purchase that is being sent to the vending service: the request in flight and the result it
 * waits for. app.stats.DispatchRunnable (kind 5) clears both once the purchase has completed.
 */
class VendingTask {
    var mPendingRequest: Any? = null
    var mPendingResult: Any? = null
}
