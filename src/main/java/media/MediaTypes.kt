package media

import com.symerex.client.connect.core.datasources.ContentData

/** Media checks on a content item's kind ([ContentData.getKind]); app.content3.ResponseMapper kind 7 is its only user. */
object MediaTypes {

    /** A channel, as opposed to a program, video or recording. */
    @JvmStatic
    fun isChannelContent(kind: ContentData.Type?): Boolean = kind == ContentData.Type.CHANNEL
}
