package com.symerex.client.vending

import offers.OffersDataSource
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import purchases.PurchaseCache
import rx.Completable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Reloads the user's purchases, keeping [state] up to date and telling [refreshSubject] the outcome.
 */
class Refresher(
    val state: VendingState,
    val purchaseCache: PurchaseCache,
    val offersSource: OffersDataSource?
) {
    val logger: Logger = LoggerFactory.getLogger(Refresher::class.java)

    var refreshSubject: PublishSubject<Boolean>? = null

    /** Run after a refresh went through, before [refreshSubject] completes; set by whoever waits for it. */
    var onRefreshed: Runnable? = null

    /** The vending state the refresh keeps up to date ([state]). */
    val vendingState: VendingState
        get() = state

    /**
     * Reloads the purchases, then the offers they were bought under (PurchasedDataOffersFunction:
     * no purchases fail with a VendingException); a refresh that went through ends in
     * app.dispatch4.DispatchRunnable kind 4, a failed one in RefreshErrorHandler.
     */
    fun refreshSubscriptions(): Completable = Completable.fromAction {
        state.refreshState = VendingState.RefreshState.REFRESHING
        try {
            purchaseCache.purchasesDataSource.loadPurchases()
                .flatMapCompletable { purchases -> PurchasedDataOffersFunction(this)(purchases) }
                .blockingAwait()
        } catch (e: RuntimeException) {
            RefreshErrorHandler(this)(e.cause ?: e)
            throw e
        }
        app.dispatch4.DispatchRunnable(this, 4).run()
    }
}
