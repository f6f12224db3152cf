package com.symerex.client.connect.tv.settings.preferredstreamingapps

import app.screens.PlaybackBaseFragment

/** The TV settings screen of the preferred streaming apps (the provider filter of super-aggregated lineups). */
class PreferredStreamingAppsFragment : PlaybackBaseFragment() {

    override fun getTitle(): String = "Preferred Streaming Apps"
}
