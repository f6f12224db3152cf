package com.symerex.client.connect.core.pcd

import com.symerex.client.rest.data.ProgramData
import guide.GuideSearchClient
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/**
 * Program ids to the guide's programs. Kind 1 (core.recording.RecordingSupplier, its only user):
 * the scheduled episodes' program ids searched through [client] on [channelId].
 */
class ProgramSearchFunction(
    private val kind: Int,
    private val client: GuideSearchClient,
    private val channelId: String?
) : Function<List<String>, ObservableSource<ProgramData>> {

    override fun apply(programIds: List<String>): ObservableSource<ProgramData> = when (kind) {
        1 -> client.searchPrograms(programIds, channelId)
        else -> throw IllegalArgumentException("Unknown search kind $kind")
    }
}
