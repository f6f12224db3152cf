package episodeinfo

/**
 * The episode-details formatter of the phone's episode header row: SeriesEpisodeDetailsActivity
 * (onEpisodeLoaded) sets one on app.ui.handlers.RecordingRowPresenter.binder, its only user.
 * Nothing in the tree reads anything from it.
 */
class EpisodeInfoFormatter
