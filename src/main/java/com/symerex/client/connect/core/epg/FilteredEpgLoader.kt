/*
 * A DebouncedDataSource that also carries the guide's filter state for ChannelFilter.
 */
package com.symerex.client.connect.core.epg

class FilteredEpgLoader(
    epgConfig: EpgTimeRange,
    epgDataLoader: ProgramDataSource,
    val filterSettings: EpgStateHolder,
    epgDmaManager: EpgDmaManager,
) : DebouncedDataSource(epgConfig, epgDataLoader, epgDmaManager)
