package app.helpers

/**
 * The details row binder that app.browse.DeferredRunnable's movie-page arm (kind 3, its only user)
 * hands the page's details presenter as its listener: app.di.ActionDispatcher kind 22 (its byte
 * constructor with a new WallpaperLoader; the TV MovieDetailsPresenter builds the same one as its
 * rowHelper) under the name that arm uses.
 */
typealias RecordingAwareHelper = app.di.ActionDispatcher
