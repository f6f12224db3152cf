package app.cache

/** The cache-buster poller under the name its error handler (TaggedDispatcher kind 11) uses. */
typealias CachePoller = CacheBusterListener
