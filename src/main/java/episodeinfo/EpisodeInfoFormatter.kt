package episodeinfo

import app.rows.RowBinder

/**
 * The episode header row's binder on the phone's episode details page: SeriesEpisodeDetailsActivity
 * (onEpisodeLoaded) sets one as the binder of the row's app.ui.handlers.ContentRowPresenter, its only
 * user, which binds the episode's card texts through it as the episode rows do.
 */
class EpisodeInfoFormatter : RowBinder()
