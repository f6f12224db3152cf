package com.symerex.client.connect.core.models

import com.symerex.client.connect.core.datasources.ContentData
import java.util.concurrent.ConcurrentHashMap
import io.reactivex.rxjava3.core.Observable as Observable3
import rx.Emitter
import rx.Observable

/**
 * The shared refs (with their assets) loaded for the start-over options, kept by shared ref and
 * series, so that the options of a program whose shared ref was loaded before come without a request.
 */
object SharedRefAssetLoader {

    private val loaded = ConcurrentHashMap<String, ContentData>()

    /** The lookup of the shared ref [sharedRefId] of the series [seriesId]. */
    @JvmStatic
    fun load(sharedRefId: String, seriesId: String?): Lookup = Lookup(sharedRefId + "/" + (seriesId ?: ""))

    class Lookup internal constructor(private val key: String) {

        /** The shared ref loaded before, else what [fetch] loads (a ContentData source's items; kept for the next lookup). */
        fun orFetch(fetch: Observable3<*>): Observable<ContentData> {
            val known = loaded[key]
            if (known != null) {
                return Observable.just(known)
            }
            return Observable.create({ emitter ->
                val request = fetch.subscribe({ item ->
                    val sharedRef = item as ContentData
                    loaded[key] = sharedRef
                    emitter.onNext(sharedRef)
                }, { emitter.onError(it) }, { emitter.onCompleted() })
                emitter.setCancellation { request.dispose() }
            }, Emitter.BackpressureMode.BUFFER)
        }
    }
}
