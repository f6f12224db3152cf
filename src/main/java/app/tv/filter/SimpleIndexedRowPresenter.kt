/*
 * Adds nothing to IndexedRowPresenter, so selectedIndex still starts at -1.
 */
package app.tv.filter

import androidx.leanback.widget.ArrayObjectAdapter

class SimpleIndexedRowPresenter(adapter: ArrayObjectAdapter) : IndexedRowPresenter(adapter)
