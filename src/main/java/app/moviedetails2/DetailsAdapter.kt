package app.moviedetails2

/**
 * The movie page's details presenter (its info card and recording buttons over the page's
 * MovieContent), under the name app.browse.DeferredRunnable's movie-page arm (kind 3, its only
 * user) builds it by: [RecordingItemPresenter], whose listener/recordingsHelper are its binder and
 * recording buttons.
 */
typealias DetailsAdapter = RecordingItemPresenter
