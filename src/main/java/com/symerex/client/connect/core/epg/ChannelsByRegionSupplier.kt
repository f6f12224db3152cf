package com.symerex.client.connect.core.epg

import com.symerex.client.rest.data.ChannelData
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Supplier

/**
 * The channels the guide's store holds for [region], read when subscribed (the region load
 * compares them with the API's lineup). A guide without a store has none.
 */
class ChannelsByRegionSupplier(
    private val database: EpgDataBaseImpl?,
    private val region: String
) : Supplier<ObservableSource<MutableList<ChannelData>>> {

    override fun get(): ObservableSource<MutableList<ChannelData>> =
        Observable.just(database?.getChannelsByRegion(region).orEmpty().toMutableList())
}
