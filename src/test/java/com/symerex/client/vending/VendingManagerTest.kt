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
import rx.subjects.PublishSubject
import vending.purchase.PurchaseService
import vending.purchase.PurchasedDetails
import java.io.IOException
import java.lang.reflect.Proxy

/** Entitlement checks of the vending client: unpaid unless an active purchase says otherwise. */
class VendingManagerTest {

    private class Purchases(private val status: String?, private val failure: Throwable? = null) : PurchaseService {
        override fun getPurchase(offerId: String?): PurchasedDetails? = status?.let {
            PurchasedDetails().apply { purchase = PurchasedData().apply { offer_id = offerId; this.status = it } }
        }
        override fun findPurchasedSku(skuIds: List<String>?): String? = null
        override fun loadPurchases(): Single<List<PurchasedData>> =
            failure?.let { Single.error(it) } ?: Single.just(emptyList())
    }

    private fun manager() = VendingManager().apply {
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

        vending.purchaseCache.purchasesDataSource = Purchases("expired")
        assertFalse(vending.getOffer("o1")!!.isPurchased)
        vending.purchaseCache.purchasesDataSource = Purchases("Canceled")
        assertTrue(vending.getOffer("o1")!!.isPurchased)
        vending.purchaseCache.purchasesDataSource = Purchases("active")
        assertEquals(listOf("o1"), vending.purchasedOfferIds)

        vending.switchToAnonymous()
        assertFalse(vending.getOffer("o1")!!.isPurchased)
        assertTrue(vending.state.anonymous)
        assertEquals(VendingState.RefreshState.NEEDS_REFRESH, vending.state.refreshState)
    }

    @Test
    fun aFailedRefreshLeavesTheStateNeedingARefresh() {
        val vending = manager()
        val outcomes = mutableListOf<Any>()
        val refresher = Refresher(vending.state, vending.purchaseCache, vending.offersSource)
        refresher.refreshSubject = PublishSubject.create<Boolean>().also { s -> s.subscribe({ outcomes += it }, { outcomes += it }) }

        refresher.refreshSubscriptions().await()
        assertEquals(VendingState.RefreshState.UPDATED, vending.state.refreshState)

        vending.purchaseCache.purchasesDataSource = Purchases(null, IOException("offline"))
        assertTrue(runCatching { refresher.refreshSubscriptions().await() }.isFailure)
        assertEquals(VendingState.RefreshState.NEEDS_REFRESH, vending.state.refreshState)
        assertEquals(true, outcomes[0])
        assertTrue((outcomes[1] as Throwable).message!!.contains("offline"))
    }
}
