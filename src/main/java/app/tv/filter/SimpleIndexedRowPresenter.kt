package app.tv.filter

import androidx.leanback.widget.b_2

/**
 * Adds nothing; selectedIndex still starts at -1.
 */
class SimpleIndexedRowPresenter(adapter: b_2) : IndexedRowPresenter(adapter)
