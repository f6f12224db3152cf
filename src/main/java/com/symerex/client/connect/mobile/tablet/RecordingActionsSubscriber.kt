/*
 * For each ContentData it receives, it adds the recently-recorded section id to the view model's
 * featured ids and posts the updated collection through featuredIdsData.
 */
package com.symerex.client.connect.mobile.tablet

import app.featured.FeaturedViewModel
import com.symerex.client.connect.core.datasources.ContentData

class RecordingActionsSubscriber (

        private val viewModel: FeaturedViewModel
) : (ContentData) -> Unit {

    override fun invoke(p1: ContentData) {
        with (viewModel) {
            with (featuredIds) {
                add("recently-recorded")

                featuredIdsData.postValue(featuredIds)
            }
        }
    }
}
