package app.di2

/** The app's module, as the ads-consent store provider (TaggedDispatcher.get) names it. */
typealias ApiServiceProvider = AppScope
