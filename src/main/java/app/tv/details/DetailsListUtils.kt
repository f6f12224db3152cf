package app.tv.details

import com.symerex.client.rest.data.MediaData

/** Lists shown on the TV details rows. */
object DetailsListUtils {

    /**
     * The media of a details row's provider icons: one per provider (the first listed), ordered
     * by provider id so the icons keep their places between binds; media without a provider are
     * left out.
     */
    @JvmStatic
    fun sortMedia(media: List<MediaData>): List<MediaData> =
        media.filter { it.providerId != null }
            .distinctBy { it.providerId }
            .sortedBy { it.providerId }

    /** The provider icons of an episode row: the same list as [sortMedia]. */
    @JvmStatic
    fun filterProviders(media: List<MediaData>): List<MediaData> = sortMedia(media)
}
