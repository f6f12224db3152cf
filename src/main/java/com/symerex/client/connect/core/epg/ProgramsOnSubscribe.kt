package com.symerex.client.connect.core.epg

import com.symerex.client.rest.data.ProgramData
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Supplier

/**
 * The deferred lookup behind EpgChannelManager.getProgramsSingle: the program [channelId] shows at
 * [timeSeconds] (see EpgChannelManager.getProgramAt), asked for only when subscribed.
 */
class ProgramsOnSubscribe(
    private val manager: EpgChannelManager,
    private val channelId: String?,
    private val timeSeconds: Long,
    private val ignoreNotFound: Boolean
) : Supplier<SingleSource<ProgramData>> {
    override fun get(): SingleSource<ProgramData> =
        if (channelId.isNullOrEmpty()) Single.error(IllegalArgumentException("No channel id"))
        else manager.getProgramAt(timeSeconds, channelId, ignoreNotFound)
}
