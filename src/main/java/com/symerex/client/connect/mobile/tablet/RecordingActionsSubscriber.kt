package com.symerex.client.connect.mobile.tablet

import com.symerex.client.connect.core.datasources.ContentData

class RecordingActionsSubscriber (

        private val viewModel: FeaturedViewModel
) : (ContentData) -> Unit {

    /**
     * Only the recently-recorded section id is added; the ContentData itself is not read.
     */
    override fun invoke(p1: ContentData) {
        with (viewModel) {
            with (sectionIds) {
                add("recently-recorded")

                sectionsData.j(sectionIds)
            }
        }
    }
}
