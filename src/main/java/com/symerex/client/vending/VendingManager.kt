package com.symerex.client.vending

import android.content.Context
import rx.Subscription as Unsubscriber
import rx.functions.Action1
import com.symerex.client.rest.CoreAPI
import com.symerex.client.util.StringUtils as AccessibilityTextJoiner
import org.slf4j.LoggerFactory as LoggerProvider
import offers.OffersDataSource
import purchases.AnonymousPurchases
import purchases.PurchaseCache
import rx.Observable
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class VendingManager() {

    companion object {
        private var instance: VendingManager? = null

        private val logger = LoggerProvider.getLogger(VendingManager::class.java.name)

        /**
         * Creates the instance on the first call and returns that same one afterwards.
         */
        @JvmStatic
        fun getInstance(): VendingManager {
            if (instance == null) instance =
                VendingManager()
            return instance!!
        }
    }

    var periodicRefresher: PeriodicRefresher? = null

    val state = VendingState()

    /** The same state, as the Java playback checks read it (VendingCheck). */
    @JvmField
    val vendingState: VendingState = state

    // @JvmField to make this field public and removing getter & setter.
    @JvmField
    var context: Context? = null
    var api: CoreAPI? = null
        /**
         * The start's vending step (VendingSetupTask) hands the backend API over: the offers source,
         * the refresher of the purchases and its periodic runner work on it from then on.
         */
        set(value) {
            field = value
            offersSource = value?.let { OffersDataSource(it) }
            refresher = Refresher(state, purchaseCache, offersSource).also { periodicRefresher = PeriodicRefresher(it) }
        }
    val purchaseCache = PurchaseCache()
    @JvmField
    var offersSource: OffersDataSource? = null
    var refreshSubject: Unsubscriber? = null

    var refresher: Refresher? = null

    enum class PurchaseStatus {
        PURCHASED,
        NOT_PURCHASED,
        WAS_PREPAID
    }
    enum class ErrorType {
        GENERIC_ERROR,
        THIRD_PARTY_ERROR,
        NETWORK_ERROR,
        SERVER_ERROR,
    }

    /**
     * Get the status of a particular offer
     */
    fun getOffer(id: String?): OfferStatus? {
        val offerId = id ?: return null
        // Null when the id is null, there is no offers source, or the offer is unknown. A missing
        // purchase still gives a status.
        val offer = offersSource?.offers?.get(offerId) ?: return null
        return OfferStatus(offer, purchaseCache.getPurchase(offerId))
    }

    fun getOffers(): HashMap<String, OfferStatus> {
        val hashMap = HashMap<String, OfferStatus>()
        // Only the read of the offers map happens under source.lock. Each key is looked up again
        // through getOffer, so a key without an offer by then is skipped.
        val offers = offersSource?.let { source -> synchronized(source.lock) { source.offers } }
        for (key in offers?.keys ?: emptySet()) {
            getOffer(key)?.let { offerStatus -> hashMap[key] = offerStatus }
        }
        return hashMap
    }

    /**
     * Returns a list of all purchased Offer IDs
     */
    val purchasedOfferIds: ArrayList<String>
        get() {
            val purchasedOffers = ArrayList<String>()
            for ((_, offerStatus) in getOffers()) {
                // Prepaid offers count as purchased.
                if (!offerStatus.isPurchased && !offerStatus.wasPrepaid) continue
                purchasedOffers.add(offerStatus.offer.offer.offer_id)
            }
            return purchasedOffers
        }

    /**
     * Searches the offers, then the purchases, for one of the requested ids.
     *
     * @return the matching id if it exists, else null
     */
    fun findOfferId(checkIds: List<String>?): String? {
        var offerId: String? = null
        val offerIds = offersSource?.offerIds
        // Offers are searched only when both lists are non-empty. The first id in checkIds that
        // matches wins.
        if (offerIds != null && offerIds.isNotEmpty() && !AccessibilityTextJoiner.isEmpty(checkIds)) {
            offerId = checkIds!!.firstOrNull { offerIds.contains(it) }
        }
        // Purchases are also searched when there is no offers source.
        if (offerId == null) offerId = purchaseCache.findPurchaseOfferId(checkIds)
        return offerId
    }

    /**
     * Starts periodic refreshes of the subscriptions
     *
     * @param intervalSeconds time interval between two consecutive calls
     */
    fun startPeriodicRefresh(intervalSeconds: Int, onRefreshed: Action1<Boolean>) {
        // Does nothing when periodicRefresher is null. Any running subscription is cancelled
        // first, so only one interval runs.
        periodicRefresher?.let { periodic ->
            if (periodic.subscription != null) {
                periodic.logger.info("Periodic Refresher: Stopping Periodic Refresh")
                periodic.subscription!!.unsubscribe()
                periodic.subscription = null
            }
            periodic.logger.info("Periodic Refresher: Starting Periodic Refresh called with interval $intervalSeconds seconds")
            val interval = intervalSeconds.toLong()
            // The first tick comes after one full interval. For example, 60 gives refreshes at
            // 60s, 120s, and so on.
            periodic.subscription = Observable.interval(interval, interval, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                .subscribe({
                    periodic.logger.info("Periodic Refresher: Periodic refresh triggers refresh Subscriptions")
                    periodic.connector.refreshSubscriptions()
                        .subscribe({ onRefreshed.call(true) }, { _: Throwable -> onRefreshed.call(false) })
                }, { error -> periodic.logger.error("Periodic Refresher: Error during Periodic Refresh: $error") })
        }
    }

    /**
     * Switch from a logged in user to an anonymous user.
     */
    fun switchToAnonymous() {
        logger.info("Switching to Anonymous")
        // Only a switch from a logged-in user marks a refresh as needed. The purchases source is
        // replaced on every call.
        if (!state.anonymous) {
            state.refreshState = VendingState.RefreshState.NEEDS_REFRESH
        }
        state.anonymous = true
        val anonymousPurchases = AnonymousPurchases()
        purchaseCache.purchasesDataSource = anonymousPurchases
    }

    /**
     * Switch from an anonymous user to the signed-in [userId]: the purchases come from the backend's
     * list of the user's purchases ([vending.purchase.PurchaseManager], on [api]) from now on. A switch
     * to another user than the current one marks a refresh as needed.
     */
    fun switchToUser(app: com.symerex.client.connect.core.AppManager, userId: String, authController: com.symerex.client.auth.AuthController) {
        val current = purchaseCache.purchasesDataSource
        if (current is vending.purchase.PurchaseManager && current.userId == userId && !state.anonymous) return
        logger.info("Switching to a signed-in user")
        state.refreshState = VendingState.RefreshState.NEEDS_REFRESH
        state.anonymous = false
        purchaseCache.purchasesDataSource = vending.purchase.PurchaseManager(app, api, userId, authController)
    }

    /**
     * The availability check of one offer: its status, whose isAvailable() tells whether the user
     * holds it. Null when the offer is unknown.
     */
    fun getAvailabilityCheck(offerId: String?): OfferStatus? = getOffer(offerId)

    /** The offers source (set at start-up), under the name the offers load step reads it by (MultiStepMapper kind 1). */
    val offerRepository: OffersDataSource
        get() = offersSource!!

    /** [purchaseCache] under the name app.details2.DismissHandler kind 2 (its only user) refreshes it by. */
    val purchaseManager: PurchaseCache
        get() = purchaseCache
}
