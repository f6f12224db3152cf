package com.symerex.client.vending

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import rx.Subscription

/**
 * Holds the running periodic refresh of the subscriptions, which [connector] carries out.
 */
class PeriodicRefresher(val connector: Refresher) {
    val logger: Logger = LoggerFactory.getLogger(PeriodicRefresher::class.java)

    var subscription: Subscription? = null
}
