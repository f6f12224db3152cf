package app.loading

import app.seasons.SeasonViewModel

/**
 * The episode list of a season as vending.purchase.PurchaseTask (its last kind, the only user) loads
 * it: [daos], the season's view model, whose repository loads the selected season's episodes.
 */
class ContentPresenter(@JvmField val daos: SeasonViewModel)
