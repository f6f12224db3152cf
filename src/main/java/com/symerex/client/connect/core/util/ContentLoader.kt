package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.recording.RecordingUtils
import rx.Observable

/**
 * Loads one content item that a deep link names by its type and id: "vod", "series", "program"
 * or "recording". The answer is the loaded item, or null when the backend knows no such item.
 */
object ContentLoader {

    /**
     * A [content] already at hand is given back as it is; otherwise the item is asked of the guide
     * backend by [type] and [id] when the returned stream is subscribed (callers pick the thread).
     * An unknown type ends the stream with an IllegalArgumentException.
     */
    @JvmStatic
    fun load(content: ContentData?, id: String, type: String): Observable<ContentData?> {
        if (content != null) {
            return Observable.just(content)
        }
        return Observable.fromCallable { fetch(id, type) }
    }

    /**
     * [content] as the backend knows it now (a program, video, series or recording asked for again
     * by its id when the returned stream is subscribed); content of another kind, content without an
     * id, or an item the backend no longer knows is given back as it is.
     */
    @JvmStatic
    fun load(content: ContentData): Observable<ContentData?> {
        val type = when {
            content.isProgram -> "program"
            content.isVod -> "vod"
            content.isSeries -> "series"
            content.isRecording -> "recording"
            else -> null
        }
        val id = content.id
        if (type == null || id.isNullOrEmpty()) {
            return Observable.just(content)
        }
        return Observable.fromCallable { fetch(id, type) ?: content }
    }

    private fun fetch(id: String, type: String): ContentData? {
        val onDemand = AppManager.dependencies.getOnDemandApi()
        return when (type.lowercase()) {
            "vod" -> onDemand.api.getOnDemand(id).blockingFirst().inventories
                ?.firstOrNull()?.let { ContentDataMapper.fromVod(it) }
            "series" -> onDemand.requestSeries(id).blockingFirst().inventories
                ?.firstOrNull()?.let { ContentDataMapper.fromSeries(it) }
            "program" -> onDemand.api.getProgramDetails(id).blockingFirst()
                ?.let { ContentDataMapper.fromProgram(it) }
            "recording" -> RecordingUtils.getRecording(id)?.let { ContentDataMapper.fromRecording(it) }
            else -> throw IllegalArgumentException("No content type $type")
        }
    }
}
