/*
 * Holds the post-roll episodes, where next and upcoming may be null, plus mutable dismissed and
 * auto-played flags.
 */
package postroll

import com.symerex.client.connect.core.datasources.ContentData

class PostrollModel(
        val currentEpisode: ContentData,
        val nextEpisode: ContentData?,
        val upcomingEpisode: ContentData?
) {
    fun hasNextEpisode(): Boolean =
        nextEpisode != null

    var dismissed: Boolean = false
    var autoPlayed: Boolean = false
}
