package app.filter

/**
 * The guide of the picked EPG filter, under the name the filter panel (ActionClickListener mode 0,
 * its only user) navigates to after a filter is set: [FilteredLiveFragment].
 */
typealias EpgChannelAdapter = FilteredLiveFragment
