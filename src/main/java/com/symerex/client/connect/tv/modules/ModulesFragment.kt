package com.symerex.client.connect.tv.modules

import app.screens.PlaybackBaseFragment
import catalog.CatalogQuery

/**
 * The TV catalog screen: the modules of one catalog (e.g. the networks of series or movies), as
 * [catalogQuery] names it. The deep link handler sets the query before showing the screen.
 */
class ModulesFragment : PlaybackBaseFragment() {

    var catalogQuery: CatalogQuery? = null

    override fun getTitle(): String = catalogQuery?.title ?: "Modules"
}
