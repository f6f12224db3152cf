/*
 * Forwards each focused genre to the filter model; every input must be a genre filter.
 */
package com.symerex.client.connect.core.filters

internal class FilterModelSubscribeToFocusedGenreEvents(private val model: FilterModel) : Function1<Any?, Unit> {
  override fun invoke(p1: Any?) {
    model.onGenreFocused(p1 as GenreFilter)
  }
}
