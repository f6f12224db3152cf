/*
 * One-shot observer for suggestion results. On success it casts the result to a list and hands it
 * to the fragment with the suggestion type; on error it passes null instead. It disposes itself
 * after either call, so it handles at most one result.
 */
package app.search.suggestion

import com.symerex.client.connect.core.search.suggestion.SuggestionProvider
import com.symerex.client.connect.mobile.search.suggestion.SuggestionFragment
import reactive.DisposableResultObserver

class SuggestionResultCallback(val fragment: SuggestionFragment, val suggestionType: SuggestionProvider.Type) : DisposableResultObserver() {

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(suggestions: Any) {

        fragment.showSuggestions(suggestions as List<Nothing>, suggestionType)
        dispose()
    }

    override fun onError(throwable: Throwable) {

        fragment.showSuggestions(null, suggestionType)
        dispose()
    }
}
