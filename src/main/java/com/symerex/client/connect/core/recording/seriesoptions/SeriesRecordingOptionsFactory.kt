/*
 * Builds the SeriesRecordingOptions for a series from the channels it can be recorded on. Channel
 * ids come from two sources: a guide search for the series' programs and the channel ids already
 * stored on the series recording. Both id lists are resolved to home-lineup channels, and only
 * recording-enabled channels are kept. The two results are merged, de-duplicated by channelId, and
 * then filtered by availability. An empty result at either step fails the Single with a
 * SimpleException.
 */
package com.symerex.client.connect.core.recording.seriesoptions

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.recording.SeriesRecording
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.ClientUtils as ChannelUtils
import com.symerex.client.util.TimeUtil
import rx.Observable
import rx.Single
import rx.schedulers.Schedulers
import v5.Dependencies

class SeriesRecordingOptionsFactory(provider: Dependencies) {
    companion object {
        /**
         * Uses the factory's private members, which the companion can reach. The seriesRecording
         * looked up here is also passed into the returned options.
         */
        fun createAndLoadSeriesRecordingOptions(factory: SeriesRecordingOptionsFactory, seriesId: String): Single<SeriesRecordingOptions> {
            val seriesRecording: SeriesRecording? = factory.recordingManager.getSeriesRecording(seriesId)
            // With no stored series recording this list is empty, so only the guide search
            // supplies channels.
            val resultChannels = seriesRecording?.channelIds?.toList() ?: listOf()
            val gridChannelsObservable =
                factory.loadActiveChannelsForSeries(seriesId)
            val observableResultChannels = Observable.just(resultChannels)
            val recordingChannelsObservable =
                factory.mapActiveAndRecordableChannels(observableResultChannels)

            // If both sources emit the same channelId, distinct keeps whichever emission arrives
            // first. For example, channel "A" found by both sources appears once.
            return Observable.merge(gridChannelsObservable, recordingChannelsObservable)
                .distinct { epgChannel -> epgChannel.channelId }
                .toList()
                .toSingle()
                .map { channels ->
                    if (channels.isEmpty()) throw SimpleException(ErrorType.CHANNELS_NOT_FOUND_ERROR)
                    channels // if there are no channels after filtering, subscription is required
                        .filter { channel ->
                            factory.isAvailable(channel)
                        }.apply {
                            // Unlike the check above, this one runs after availability filtering.
                            // Recordable channels existed, but none of them is available.
                            if (isEmpty()) throw SimpleException(
                                ErrorType.SUBSCRIPTION_REQUIRED_ERROR
                            )
                        }
                }.flatMap { channels ->
                    val channelData =
                        channels.map { epgChannel -> epgChannel.data }
                    // seriesRecording can be null here and is passed through unchanged.
                    val recordingOptions =
                        SeriesRecordingOptions(seriesId, channelData, seriesRecording)
                    Single.just(recordingOptions)
                }

        }

    }

    private val recordingManager = provider.recordingManager
    private val guideApi = provider.guideApi
    private val epgDataLoader = provider.epgDataLoader

    fun loadActiveChannelsForSeries(seriesId: String): Observable<Channel> {
        // The search window starts at TimeUtil.shiftTime(5, now) and spans the timeslice below.
        val startTime =
            TimeUtil.shiftTime(5, TimeUtil.now())
        val search =
            HashMap<String, String>()
        search["ref_types"] = "program"
        search["series_id"] = seriesId
        search["facets"] = "channel_id"
        search["start_time"] = startTime.toString()
        search["timeslice"] = 1209600L.toString() // 14 days in seconds
        // Regions come from the global dependency provider's profile manager, not from the
        // provider given to this factory.
        search["regions"] = AppManager.getDependencyProvider().profileManager.userRegions

        // The entry names of the first navigator are used as channel ids. A response with no
        // navigators yields no channel ids.
        val channelList =
            ChannelUtils.fetchChannels(
                guideApi,
                null,
                "",
                search,
                Schedulers.io(),
                false
            )
                .map { response ->
                    val channels =
                        response
                            .navigators?.firstOrNull()
                            ?.entries

                    // A response with navigators but no entries also yields an empty list. That
                    // list leads to no channels being emitted downstream.
                    channels
                        ?.map {
                            it.name
                        } ?: listOf<String>()
                }
        return mapActiveAndRecordableChannels(channelList)
    }

    // Resolves the channel ids to known channels and emits those which can be recorded.
    private fun mapActiveAndRecordableChannels(channelIdsObservable: Observable<List<String>>): Observable<Channel> =
        channelIdsObservable.flatMap { channelIds ->
            val recordingChannels = mutableListOf<Channel>()
            // For an empty list nothing is looked up, and an empty Observable is returned.
            val channelIdsNotEmpty = !channelIds.isNullOrEmpty()
            if (channelIdsNotEmpty) {
                // Ids that have no channel in the HomeLineUp mode are dropped silently.
                val channels = channelIds.mapNotNull {
                    epgDataLoader.findChannel(
                        it,
                        EpgDmaManager.EpgDmaMode.HomeLineUp
                    )
                }
                val validRecordingChannels = channels.filter { channel ->
                    isRecordable(channel)
                }
                recordingChannels.addAll(validRecordingChannels)
            }
            // Channels are emitted one at a time, so the merge and distinct above work per
            // channel.
            Observable.from(recordingChannels)
        }

    /**
     * Only the channel data's is_recording_enabled flag decides this, and a null channel counts as
     * not recordable.
     */
    private fun isRecordable(channel: Channel?) =
        channel != null && channel.data.is_recording_enabled

    /**
     * Whether a channel is available is decided by ClientUtils.isAvailable. A null channel counts
     * as unavailable.
     */
    private fun isAvailable(channel: Channel?) =
        channel != null && ChannelUtils.isAvailable(channel)
}
