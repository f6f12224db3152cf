/*
 * Starts StubServer and points a MobiRestConnector's core services at the URL it returns, then
 * calls getOttProviders once without a type filter and once with one. The server is stopped in
 * finally, so a failing assertion does not leave it running for later tests.
 */
package com.symerex.client.rest

import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.StubServer

/** The OTT provider list that OttAppProvider loads through CoreAPI, answered by the stub backend. */
class OttProvidersTest {

    @Test
    fun theProviderListIsFilteredByTheSupportedProviderTypes() {
        val url = StubServer.start().toHttpUrl()
        try {
            // Scheme, host and port come from the parsed server URL, so the connector reaches
            // whichever port the server picked.
            val api = MobiRestConnector(MobiRestSettings(url.scheme, url.host, url.port, "device-1", null, null)).coreServices

            val all = api.getOttProviders(null).execute().body()!!
            assertEquals(2, all.total)
            val summit = all.providers.first { it.id == "prov-summit" }
            assertTrue(summit.isUserSelectable)
            assertEquals("logo", summit.images.single().name)

            // The filter is a comma-separated list of types: the unknown type adds nothing, and
            // only the summit provider passes.
            val streaming = api.getOttProviders("streaming,unknown").execute().body()!!
            assertEquals(listOf("prov-summit"), streaming.providers.map { it.id })
        } finally {
            StubServer.stop()
        }
    }
}
