package pairing

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Pairs the two items loaded for [source] into a [ContentPair] carrying the source's id: the pairing
 * itself is app.dispatch.MultiTypeCallback kind 4, its only user.
 */
class ContentPairMapper(val source: ContentData)
