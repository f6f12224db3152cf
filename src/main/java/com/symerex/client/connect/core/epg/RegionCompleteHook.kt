package com.symerex.client.connect.core.epg

import io.reactivex.rxjava3.functions.Action

/** Logs the end of the read of a region's stored channels. */
class RegionCompleteHook(
    private val manager: EpgChannelManager,
    private val region: String
) : Action {

    override fun run() {
        EpgChannelManager.logMessage("Read stored channels for region: $region")
    }
}
