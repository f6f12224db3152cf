package com.symerex.client.connect.core.flow

import android.net.Uri
import android.os.Bundle

/**
 * A deep link read as an action on targets: `scheme://ACTION/TARGET/ARG...?key=value`, e.g.
 * `scheme://navigate/home` or `scheme://navigate/series/<seriesId>`. The host is the action, the
 * path segments are the targets (the first one is the primary target, the ones after it its
 * arguments), and the query parameters are extras.
 */
class FlowAction(@JvmField val uri: Uri) {

    /** A link for [action] on [targets], as the app builds one itself. */
    constructor(action: String?, targets: List<String>) : this(
        Uri.Builder().authority(action).apply { targets.forEach { appendPath(it) } }.build()
    )

    /** The path segments: the primary target first, then its arguments. */
    @JvmField
    val params: List<String> = uri.pathSegments ?: emptyList()

    val action: String?
        get() = uri.host

    val actionType: String?
        get() = action

    val targets: List<String>
        get() = params

    val target: String?
        get() = params.firstOrNull()

    val lastTarget: String?
        get() = params.lastOrNull()

    fun primaryTarget(): String? = target

    /** The first argument after the primary target, e.g. the filter of `navigate/live/<filter>`. */
    fun getArgument(): String? = params.getOrNull(1)

    fun getSeriesId(): String? = getArgument()

    /** The query parameters as string extras. */
    fun toBundle(): Bundle = Bundle().apply {
        if (uri.isHierarchical) {
            for (key in uri.queryParameterNames) putString(key, uri.getQueryParameter(key))
        }
    }

    override fun toString(): String = uri.toString()

    enum class ACTION(@JvmField val action: String?) {
        NAVIGATE("navigate"),
        PLAY("play"),
        UNKNOWN(null)
    }

    /** The targets a link can name; a name that is none of them is [UNKNOWN], whose target is null. */
    enum class TARGET(@JvmField val target: String?) {
        HOME("home"),
        LIVE("live"),
        LAST_CHANNEL("last_channel"),
        PCD("pcd"),
        RECORDED("recorded"),
        // the recordings screens' own links (deep_link_series_recordings, deep_link_episode_recordings: recordings/...)
        RECORDINGS("recordings"),
        SCHEDULED("scheduled"),
        SAVED_RECORDING("saved_recording"),
        DELETED_RECORDING("deleted_recording"),
        FAST_FORWARD("fast_forward"),
        REWIND("rewind"),
        SEARCH("search"),
        SERIES("series"),
        CONTENT("content"),
        SETTINGS("settings"),
        UNKNOWN(null);

        companion object {
            @JvmStatic
            fun fromValue(value: String?): TARGET =
                values().firstOrNull { it.target != null && it.target.equals(value, ignoreCase = true) } ?: UNKNOWN
        }
    }
}
