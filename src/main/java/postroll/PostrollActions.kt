/*
 * Callbacks the post-roll screen uses to start the current episode or the next one.
 */
package postroll

import com.symerex.client.connect.core.datasources.ContentData

interface PostrollActions {
    fun onPlayCurrent(episode: ContentData)
    fun onPlayNext(episode: ContentData)
}
