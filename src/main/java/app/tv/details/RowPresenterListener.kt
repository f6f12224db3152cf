package app.tv.details

import app.seasons.SeasonItem

/**
 * A TV series/episode details screen as its season row reports to it: a season was picked, so its
 * episode rows are to be shown.
 */
interface RowPresenterListener {

    fun onSeasonSelected(season: SeasonItem)
}
