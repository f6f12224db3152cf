/*
 * Passes suggestions to the model's fragment: a null fragment is skipped, and a non-null one is
 * cast to SearchView.
 */
package com.symerex.client.connect.core.search

import com.symerex.client.connect.core.search.SearchModel.SearchView
import io.reactivex.rxjava3.functions.Consumer as Consumer2
class SuggestionsConsumer(private val searchModel: SearchModel): Consumer2<MutableList<String?>> {
	override fun accept(result: MutableList<String?>) {
		val searchView = searchModel.fragment as SearchView?
		searchView?.showSuggestions(result)
	}
}
