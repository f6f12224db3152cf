package app.ui.handlers

import com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity

/**
 * The click target of an episode header on the phone series details page: a tapped header (nav.ClickHandler
 * kind 2) asks [activity] to load that episode's details (its action 2); without an activity the tap does nothing.
 */
class HeaderInterceptor(val activity: SeriesEpisodeDetailsActivity?)
