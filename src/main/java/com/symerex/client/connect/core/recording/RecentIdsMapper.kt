package com.symerex.client.connect.core.recording

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/**
 * Narrows a list of recents' ids. Kind 1 (the recordings refresh handler's watched sync): the ids
 * that name a stored recording not yet marked watched, so only those are updated.
 */
class RecentIdsMapper(private val handler: RecordingsRefreshPolicyHandler, private val kind: Int) :
    Function<List<String>, ObservableSource<List<String?>>> {
    override fun apply(ids: List<String>): ObservableSource<List<String?>> = when (kind) {
        1 -> Observable.just(ids.filter { id -> RecordingUtils.getRecording(id)?.is_watched == false })
        else -> throw IllegalArgumentException("RecentIdsMapper kind $kind has no filter")
    }
}
