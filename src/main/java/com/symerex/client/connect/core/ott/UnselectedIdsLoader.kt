package com.symerex.client.connect.core.ott

import com.google.gson.GsonBuilder
import app.lineup.UnselectedOttApps as ConnectTester

// Parses the unselected-provider config from JSON and applies it to the provider
private class UnselectedIdsLoader(private val provider: OttAppProvider) : (String) -> Unit {
  override fun invoke(json: String) {
    // Stored before applying so that later provider lists reuse this config.
    provider.unselectedConfig =
    GsonBuilder().create().fromJson(json, ConnectTester::class.java)
    provider.applyUnselectedIds(provider.unselectedConfig)
  }
}
