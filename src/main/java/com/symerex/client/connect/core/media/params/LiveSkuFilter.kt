/*
 * A predicate that accepts only SKU IDs starting with the prefix LIVESERVICE.
 */
package com.symerex.client.connect.core.media.params

internal object LiveSkuFilter : (String) -> Boolean {

    override fun invoke(skuID: String): Boolean {
        return skuID.startsWith("LIVESERVICE")
    }
}
