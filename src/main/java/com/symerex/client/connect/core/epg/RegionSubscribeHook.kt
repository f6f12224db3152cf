package com.symerex.client.connect.core.epg

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

/** Logs the start of the read of a region's stored channels. */
class RegionSubscribeHook(
    private val manager: EpgChannelManager,
    private val region: String
) : Consumer<Disposable> {

    override fun accept(disposable: Disposable) {
        EpgChannelManager.logMessage("Reading stored channels for region: $region")
    }
}
