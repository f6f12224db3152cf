package app.binders

import android.net.Uri

/** Checks on the stream URLs a player is given. */
object BinderUtils {

    /**
     * True when the URL's path names a streaming manifest (HLS .m3u8 or DASH .mpd), whatever its
     * query.
     */
    @JvmStatic
    fun isManifestUrl(url: String): Boolean {
        val path = (Uri.parse(url).path ?: url).lowercase()
        return path.endsWith(".m3u8") || path.endsWith(".mpd")
    }
}
