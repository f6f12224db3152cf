package com.symerex.client.connect.tv.search

/**
 * Forwards query changes to the wrapped provider
 */
internal class QueryChangeForwarder(
    private val provider: androidx.leanback.app.SearchSupportFragment.SearchResultProvider,
) : (Any?) -> Unit {
    override fun invoke(query: Any?) {
        provider.onQueryTextChange(query as String?)
    }
}
