/*
 * Handles a refresh failure: logs it, marks the state as needing refresh, and forwards the error
 * to the refresh subject if one is set.
 */
package com.symerex.client.vending

internal class RefreshErrorHandler(private val refresher: Refresher) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        refresher.logger.error("Refresher: Error during Refresh of OffersDataSource and Subscriptions: $error")
        refresher.state.refreshState = VendingState.RefreshState.NEEDS_REFRESH
        refresher.refreshSubject?.onError(error)
    }

}
