/*
 * Tests VendingManager, Refresher, PurchasedDataOffersFunction and RetryPolicy without the app. A
 * local PurchaseService fake supplies either a purchase status or a load failure. A CoreAPI proxy
 * that throws on any call backs the offers source, so only offers already in its map can be found.
 * The status of the purchase of the known offer o1 decides whether it counts as purchased, and
 * each refresh records its outcome in the shared VendingState. Only the offer-backend test uses
 * StubServer.
 */
package com.symerex.client.vending

import app.offers.OfferSummary
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.data.OfferData
import com.symerex.client.rest.data.PurchasedData
import io.reactivex.rxjava3.core.Single
import offers.OffersDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import com.symerex.client.vending.error.VendingException
import io.reactivex.rxjava3.subjects.PublishSubject
import vending.purchase.PurchaseService
import vending.purchase.PurchasedDetails
import com.symerex.client.connect.core.util.RetryPolicy
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.MobiRestSettings
import okhttp3.HttpUrl.Companion.toHttpUrl
import stubs.server.StubServer
import java.io.IOException
import java.lang.reflect.Proxy

/** Entitlement checks of the vending client: unpaid unless an active purchase says otherwise. */
class VendingManagerTest {

    /**
     * getPurchase gives any offer id one purchase in the given status, or null when the status is
     * null. loadPurchases fails with the given error if there is one, else returns one o1 purchase
     * or nothing.
     */
    private class Purchases(private val status: String?, private val failure: Throwable? = null) : PurchaseService {
        override fun getPurchase(offerId: String?): PurchasedDetails? = status?.let {
            PurchasedDetails().apply { purchase = PurchasedData().apply { offer_id = offerId; this.status = it } }
        }
        override fun findPurchasedSku(skuIds: List<String>?): String? = null
        override fun loadPurchases(): Single<List<PurchasedData>> = failure?.let { Single.error(it) }
            ?: Single.just(status?.let { listOf(PurchasedData().apply { offer_id = "o1"; this.status = it }) } ?: emptyList())
    }

    private fun manager() = VendingManager().apply {
        // Every call on this proxy throws, so a test that reaches the backend fails instead of
        // waiting on the network.
        val api = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CoreAPI::class.java)) { _, _, _ -> error("no calls") } as CoreAPI
        offersSource = OffersDataSource(api).apply {
            offers["o1"] = OfferSummary().apply { offer = OfferData().apply { offer_id = "o1" } }
        }
    }

    @Test
    fun offersAreUnpaidUnlessAnActiveOrCanceledPurchaseHoldsThem() {
        val vending = manager()
        assertFalse(vending.getOffer("o1")!!.isPurchased)
        assertEquals(VendingManager.PurchaseStatus.NOT_PURCHASED, vending.getOffer("o1")!!.status)
        assertTrue(vending.purchasedOfferIds.isEmpty())
        assertNull(vending.getOffer("unknown"))

        // An expired purchase leaves o1 unpaid, while a Canceled one and an active one both count
        // as purchased.
        vending.purchaseCache.purchasesDataSource = Purchases("expired")
        assertFalse(vending.getOffer("o1")!!.isPurchased)
        vending.purchaseCache.purchasesDataSource = Purchases("Canceled")
        assertTrue(vending.getOffer("o1")!!.isPurchased)
        vending.purchaseCache.purchasesDataSource = Purchases("active")
        assertEquals(listOf("o1"), vending.purchasedOfferIds)

        // After the switch, the last assigned active purchase no longer makes o1 purchased, and a
        // refresh is due.
        vending.switchToAnonymous()
        assertFalse(vending.getOffer("o1")!!.isPurchased)
        assertTrue(vending.state.anonymous)
        assertEquals(VendingState.RefreshState.NEEDS_REFRESH, vending.state.refreshState)
    }

    @Test
    fun aFailedRefreshLeavesTheStateNeedingARefresh() {
        val vending = manager()
        val refresher = Refresher(vending.state, vending.purchaseCache, vending.offersSource)
        // the purchases' offers are known already: the refresh goes through without the backend
        vending.purchaseCache.purchasesDataSource = Purchases("active")
        var completed = false
        // A new subject for each phase keeps this completion apart from the error the next phase
        // reports.
        refresher.refreshSubject = PublishSubject.create<Boolean>().also { s -> s.subscribe({ }, { }, { completed = true }) }
        refresher.refreshSubscriptions().await()
        assertEquals(VendingState.RefreshState.UPDATED, vending.state.refreshState)
        assertTrue(completed)

        val errors = mutableListOf<Throwable>()
        refresher.refreshSubject = PublishSubject.create<Boolean>().also { s -> s.subscribe({ }, { errors += it }) }
        vending.purchaseCache.purchasesDataSource = Purchases(null, IOException("offline"))
        assertTrue(runCatching { refresher.refreshSubscriptions().await() }.isFailure)
        assertEquals(VendingState.RefreshState.NEEDS_REFRESH, vending.state.refreshState)
        assertTrue(errors[0].message!!.contains("offline"))

        // no purchases: there are no offers to load, and the refresh fails
        vending.purchaseCache.purchasesDataSource = Purchases(null)
        // The VendingException arrives as the cause of what the refresh throws, not as the thrown
        // exception itself.
        assertTrue(runCatching { refresher.refreshSubscriptions().await() }.exceptionOrNull()?.cause is VendingException)
        assertEquals(VendingState.RefreshState.NEEDS_REFRESH, vending.state.refreshState)
    }

    @Test
    fun theOffersOfThePurchasesAreLoadedOnceFromTheOfferBackend() {
        val url = StubServer.start().toHttpUrl()
        try {
            val connector = MobiRestConnector(MobiRestSettings(url.scheme, url.host, url.port, "device-1", null, null))
            val source = OffersDataSource(connector.coreServices)
            val refresher = Refresher(VendingState(), VendingManager().purchaseCache, source)
            val purchased = listOf("sku-sports", "sku-movies").map { id -> PurchasedData().apply { offer_id = id } }

            // Both purchased offers are fetched from the backend and stored in the source's map
            // under their ids.
            PurchasedDataOffersFunction(refresher).invoke(purchased).blockingAwait()
            assertEquals(setOf("sku-sports", "sku-movies"), source.offers.keys)
            assertEquals("Sports Pack", source.offers["sku-sports"]!!.offer.name)

            StubServer.stop()
            // The same offers are not asked for again, so no backend is needed.
            PurchasedDataOffersFunction(refresher).invoke(purchased.reversed()).blockingAwait()
            // An empty purchase list fails the same way as a refresh with no purchases, with a
            // VendingException as the cause.
            assertTrue(runCatching { PurchasedDataOffersFunction(refresher).invoke(emptyList()).blockingAwait() }
                .exceptionOrNull()?.cause is VendingException)
        } finally {
            StubServer.stop()
        }
    }

    @Test
    fun networkFailuresAreRetriedUpToTheLimitAndOtherErrorsNot() {
        // defer runs the block again for each subscription, so calls counts the first attempt plus
        // every retry.
        var calls = 0
        val failing = io.reactivex.rxjava3.core.Observable.defer {
            calls++
            io.reactivex.rxjava3.core.Observable.error<Int>(IOException("offline"))
        }
        assertTrue(runCatching { failing.retryWhen(RetryPolicy(2)).blockingFirst() }.exceptionOrNull()?.cause is IOException)
        // RetryPolicy(2) allows two retries after the first attempt, three calls in all, then
        // passes the IOException on as a cause.
        assertEquals(3, calls)

        calls = 0
        val refused = io.reactivex.rxjava3.core.Observable.defer {
            calls++
            io.reactivex.rxjava3.core.Observable.error<Int>(IllegalStateException("refused"))
        }
        // An error that is not an I/O failure is not retried and reaches the caller unwrapped
        // after one call.
        assertTrue(runCatching { refused.retryWhen(RetryPolicy(2)).blockingFirst() }.exceptionOrNull() is IllegalStateException)
        assertEquals(1, calls)
    }
}
