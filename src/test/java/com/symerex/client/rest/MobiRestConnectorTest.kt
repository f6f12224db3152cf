/*
 * Builds MobiRestConnector instances pointed at the StubServer and checks the requests they send.
 * The first test records every request with an added network interceptor. It checks the path's
 * carrier-product-version segment before and after the setting changes, and the session, profile
 * and per-request id headers set through the connector's class-level setters. tearDown clears
 * those values so they do not reach later tests. The second test checks that platform interfaces
 * returning RxJava 1 types also work through getNewService.
 */
package com.symerex.client.rest

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer
import java.util.UUID

/** The connector's interceptors (carrier/product/version, logging headers) on a call to the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MobiRestConnectorTest {

    @After
    fun tearDown() {
        MobiRestConnector.setLoggingHeader(MobiRestConnector.LoggingHeaders.PROFILE_ID, null)
        MobiRestConnector.setSessionId(null)
        StubServer.stop()
    }

    @Test
    fun callsCarryTheCarrierProductVersionAndTheLoggingHeaders() {
        val url = StubServer.start().toHttpUrl()
        val sent = mutableListOf<Request>()
        // Scheme, host and port come from the StubServer's URL, so the connector's calls go there.
        val settings = MobiRestSettings(url.scheme, url.host, url.port, "device-1", null, null)
        // Captures each request in call order: sent[0] and sent[1] are the two geofence calls and
        // sent[2] is the operator call.
        val connector = MobiRestConnector.Builder()
            .addNetworkInterceptor(Interceptor { chain -> sent += chain.request(); chain.proceed(chain.request()) })
            .build(settings)
        val session = UUID.randomUUID()
        MobiRestConnector.setSessionId(session)
        MobiRestConnector.setLoggingHeader(MobiRestConnector.LoggingHeaders.PROFILE_ID, "prof-1")

        // While no operator is chosen the placeholder goes out as it is.
        val geoFence = connector.getNewService(GeoFenceServiceApi::class.java)
        // With the setting unset, the path keeps the placeholder, URL-encoded as %7B and %7D. Once
        // it is set, the segment takes the value, and the slashes around the value do not double
        // the path's separators.
        geoFence.isGeoFenced().blockingAwait()
        settings.carrierProductVersion = "/harbor-connect-5.0/"
        geoFence.isGeoFenced().blockingAwait()
        // The operator list comes back from the server with two operators in a fixed order.
        val operators = connector.operatorService.operatorVidList.blockingGet().operators

        assertEquals("/core/v5/location/%7Bcarrierproductversion%7D/geofence.json", sent[0].url.encodedPath)
        assertEquals("/core/v5/location/harbor-connect-5.0/geofence.json", sent[1].url.encodedPath)
        assertEquals(listOf("harbor-cable", "summit-fiber"), operators.map { it.vid })
        val request = sent[2]
        assertEquals("/platform/v1/vid/smalloperator", request.url.encodedPath)
        // The session and profile headers carry the values set above. The request-id header
        // differs between the first and third requests, so it is generated for each request.
        assertEquals(session.toString(), request.header("x-symerex-sid"))
        assertEquals("prof-1", request.header("x-symerex-profile-id"))
        assertNotNull(request.header("x-symerex-client-request-id"))
        assertTrue(sent[0].header("x-symerex-client-request-id") != request.header("x-symerex-client-request-id"))
    }

    @Test
    fun thePlatformInterfacesOnRxJava1AreAdaptedToo() {
        val url = StubServer.start().toHttpUrl()
        // Constructed directly, without the Builder or an extra interceptor.
        val connector = MobiRestConnector(MobiRestSettings(url.scheme, url.host, url.port, "device-1", null, null))

        // RxJava 1 results are read with toBlocking().single(), and the Completable is converted
        // and awaited. The DMA lookup echoes back the zip code it was sent.
        val dma = connector.getNewService(com.symerex.platform.core.rest.DmaServiceApi::class.java)
            .getDMA("10001", "", "").toBlocking().single()
        connector.getNewService(com.symerex.platform.core.rest.GeoFenceServiceApi::class.java)
            .isGeoFenced().toCompletable().await()

        // The server's settings for the profile include autoplay_next set to true.
        val settings = connector.getNewService(com.symerex.platform.core.rest.AccountSettingsServiceV51Api::class.java)
            .getAccountSettings("prof-1", "Bearer none", null).toBlocking().single()

        assertEquals("10001", dma.zipCode)
        assertNotNull(dma.name)
        assertTrue(settings.settings.any { it.name == "autoplay_next" && it.value == "true" })
    }
}
