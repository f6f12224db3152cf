package com.symerex.client.connect.core.ott

/** Told when a refresh brought an OTT provider list with another set of providers. */
fun interface ProviderListListener {
    fun onProvidersChanged()
}
