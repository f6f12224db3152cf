package app.rows

import androidx.leanback.widget.ArrayObjectAdapter

/** An item waiting to join a content row's adapter (DeferredRunnable kind 1 adds it once, if absent). */
class ContentRowAdapterHolder(val adapter: ArrayObjectAdapter, val item: Any?)
