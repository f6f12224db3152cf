/*
 * An immutable pair of a page index and an optional label.
 */
package com.symerex.client.connect.core.datasources

class PageKey(@JvmField val index: Int, @JvmField val label: String?) {

}
