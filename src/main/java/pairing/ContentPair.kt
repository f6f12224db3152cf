package pairing

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Two items loaded together for one source (app.dispatch.MultiTypeCallback kind 4, its only user,
 * fills it): [id] is the source's id.
 */
class ContentPair {
    var id: String? = null
    var first: ContentData? = null
    var second: ContentData? = null
}
