package com.symerex.client.connect.mobile.tablet

class PeriodicLiveSectionsRefresh(

        private val viewModel: FeaturedViewModel
) : (Long) -> Unit {

    /**
     * The Long value is not read; every call adds both live section ids.
     */
    override fun invoke(p1: Long) {
        with (viewModel) {
            with (sectionIds) {
                add("live-now")
                add("on-now")
            }
            sectionsData.j(sectionIds)
        }
    }
}
