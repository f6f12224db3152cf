/*
 * When invoked, it adds the resume-watching, related-to and because-you-watched section ids to the
 * view model's featured ids, then posts that collection through featuredIdsData.
 */
package com.symerex.client.connect.mobile.tablet

import app.featured.FeaturedViewModel

class RecentsUpdateSubscriber (

        private val viewModel: FeaturedViewModel
) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        with(viewModel) {
            with(featuredIds) {
                add("resume-watching")

                add("related-to")
                add("because-you-watched")
            }

            featuredIdsData.postValue(featuredIds)
        }
    }
}
