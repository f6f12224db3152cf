package com.symerex.client.connect.core.recording.seriesoptions

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.util.TimeUtils
import content.ContentSupplier
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * Where a series' recording options come from: the series recording already made (its channels
 * and settings) and the channels of the user's lineup that air the series and can record it.
 */
class SeriesOptionsRepository(val context: Context?) {

    /**
     * The options to offer for [seriesId] (ContentSupplier kind 4): the channels airing the series
     * and those it records on now, merged; fails with CHANNELS_NOT_FOUND or SUBSCRIPTION_REQUIRED
     * when none is left.
     */
    @Suppress("UNCHECKED_CAST")
    fun readOptions(seriesId: String): Single<SeriesRecordingOptions> =
        Single.defer { ContentSupplier(4, this, seriesId).get() as Single<SeriesRecordingOptions> }

    /**
     * The recordable channels of the user's lineup that air [seriesId] in the next 14 days: a guide
     * search for the series' programs, faceted by channel. [noCache] asks the backend for a fresh
     * answer.
     */
    fun getSeriesChannels(seriesId: String, noCache: Boolean): Observable<Channel> {
        val search = HashMap<String, String>()
        search["ref_types"] = "program"
        search["series_id"] = seriesId
        search["facets"] = "channel_id"
        search["start_time"] = TimeUtils.now().toString()
        search["timeslice"] = SEARCH_WINDOW_SECONDS.toString()
        search["regions"] = AppManager.dependencies.getProfileManager().userRegions
        val channelIds = AppManager.dependencies.getGuideApi().search(if (noCache) "no-cache" else null, search)
            .map { response -> response.navigators.orEmpty().firstOrNull()?.entries.orEmpty().mapNotNull { it.name } }
        return channelIds.flatMap(SeriesChannelsMapper(this))
    }

    /** The channels of [channelIds] that the user's home lineup has and that can record. */
    fun toRecordableChannels(channelIds: List<String>): List<Channel> {
        val channelManager = AppManager.dependencies.getEpgChannelManager()
        return channelIds.mapNotNull { channelManager.getChannelByMode(it, EpgDmaManager.EpgDmaMode.HomeLineUp) }
            .filter { it.channelData.is_recording_enabled }
    }

    companion object {
        /** 14 days. */
        const val SEARCH_WINDOW_SECONDS = 1209600L
    }
}

/** Channel ids to the recordable channels of the user's lineup (see SeriesOptionsRepository). */
class SeriesChannelsMapper(private val repository: SeriesOptionsRepository) : Function<List<String>, ObservableSource<Channel>> {
    override fun apply(channelIds: List<String>): ObservableSource<Channel> =
        Observable.fromIterable(repository.toRecordableChannels(channelIds))
}
