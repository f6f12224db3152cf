/*
 * Adds the live section ids to the view model's featured id collection, then posts that same
 * collection through featuredIdsData.
 */
package com.symerex.client.connect.mobile.tablet

import app.featured.FeaturedViewModel

class PeriodicLiveSectionsRefresh(

        private val viewModel: FeaturedViewModel
) : (Long) -> Unit {

    override fun invoke(p1: Long) {
        with (viewModel) {
            with (featuredIds) {
                add("live-now")
                add("on-now")
            }
            featuredIdsData.postValue(featuredIds)
        }
    }
}
