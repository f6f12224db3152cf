package series

import com.symerex.client.connect.core.datasources.ContentData

/** Orders of a series' episodes. app.content3.ContentMapper kind 7 is the only user. */
object EpisodeComparators {

    /** Earliest program start first. */
    @JvmField
    val PROGRAM_START_COMPARATOR: Comparator<ContentData> = compareBy { it.startTime }
}
