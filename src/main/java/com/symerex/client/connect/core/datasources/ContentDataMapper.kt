package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.aggregator.rest.Tile
import com.symerex.client.rest.data.ChannelData
import com.symerex.client.rest.data.Content
import com.symerex.client.rest.data.ExtendedMetaData
import com.symerex.client.rest.data.NetworkData
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.rest.data.SeriesData
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.rest.data.VideoOnDemandData
import com.symerex.client.rest.data.sharedref.SharedRef

/**
 * Builds the ContentData that the screens show from the backend's data. Each builder keeps the
 * source object in its field of the ContentData and copies the facts that every kind has (id, name,
 * series, duration, kind).
 */
object ContentDataMapper {

    /** Content whose categories hold "movies" is a movie; everything else counts as an episode. */
    @JvmStatic
    fun contentTypeOf(categories: List<String>?): ContentData.ContentType =
        if (categories != null && categories.contains("movies")) ContentData.ContentType.MOVIE
        else ContentData.ContentType.EPISODE

    @JvmStatic
    fun fromProgram(program: ProgramData): ContentData {
        val data = PlainContentData()
        data.type = ContentData.Type.PROGRAM
        data.refType = "program"
        data.id = program.id
        data.refId = program.id
        data.contentId = program.id
        data.name = program.name
        data.title = program.name
        data.seriesId = program.series_id
        data.providerId = program.provider_id
        data.imageId = program.thumbnail_id
        data.imageFormat = program.thumbnail_formats?.firstOrNull()
        data.contentType = contentTypeOf(program.category)
        // A missing duration is the length of the airing.
        data.duration = if (program.duration > 0) program.duration else program.end_time - program.start_time
        data.emFormat = extendedValue(program.extended_metadata_attribute, "em_format")
        data.language = program.audio_lang
        data.program = program
        data.offers = program.offers
        return data
    }

    /**
     * A recording, with the program it recorded when known. A catch-up recording (one that plays a
     * past airing of the program) is marked so that isCatchUp() tells it. Without a recording the
     * item is built from the program alone.
     */
    @JvmStatic
    @JvmOverloads
    fun fromRecording(recording: Recording?, program: ProgramData? = null, catchup: Boolean = false): ContentData {
        if (recording == null) {
            val data = if (program != null) fromProgram(program) else PlainContentData()
            data.catchup = catchup
            return data
        }
        val data = PlainContentData()
        data.type = ContentData.Type.INDIVIDUAL_RECORDING
        data.refType = "recording"
        data.id = recording.id
        data.refId = recording.id
        data.contentId = recording.id
        data.name = recording.name ?: program?.name
        data.title = data.name
        data.seriesId = recording.series_id ?: program?.series_id
        data.contentType = contentTypeOf(recording.category ?: program?.category)
        // The recorded span when the recording has one, else the program's airing.
        data.duration = if (recording.recording_end_time > recording.recording_start_time) {
            recording.recording_end_time - recording.recording_start_time
        } else {
            recording.end_time - recording.start_time
        }
        data.recording = recording
        data.program = program
        data.catchup = catchup
        return data
    }

    @JvmStatic
    fun fromVod(vod: VideoOnDemandData): ContentData {
        val data = PlainContentData()
        data.type = ContentData.Type.VOD
        data.refType = "vod"
        data.id = vod.id
        data.refId = vod.id
        data.contentId = vod.id
        data.name = vod.name
        data.title = vod.name
        data.seriesId = vod.series_id
        data.network = vod.network
        data.providerId = vod.provider_id
        data.contentType = contentTypeOf(vod.category)
        data.duration = vod.duration
        data.emFormat = extendedValue(vod.extended_metadata_attribute, "em_format")
        data.mediaInfo = vod.media?.firstOrNull()
        data.vod = vod
        data.offers = vod.offers
        return data
    }

    @JvmStatic
    fun fromSeries(series: SeriesData): ContentData {
        val data = PlainContentData()
        data.type = ContentData.Type.SERIES
        data.refType = "series"
        data.id = series.id
        data.refId = series.id
        data.contentId = series.id
        data.name = series.name
        data.title = series.name
        data.seriesId = series.series_id ?: series.id
        data.network = series.network
        data.providerId = series.provider_id
        data.contentType = ContentData.ContentType.EPISODE
        data.duration = series.latest_duration
        data.series = series
        return data
    }

    @JvmStatic
    fun fromSeriesRecording(seriesRecording: SeriesRecording): ContentData {
        val data = PlainContentData()
        data.type = ContentData.Type.SERIES_RECORDING
        data.refType = "series_recording"
        data.id = seriesRecording.id
        data.refId = seriesRecording.id
        data.name = seriesRecording.name
        data.title = seriesRecording.name
        data.seriesId = seriesRecording.series_id
        data.network = seriesRecording.network
        data.contentType = ContentData.ContentType.EPISODE
        data.seriesRecording = seriesRecording
        return data
    }

    /**
     * A shared reference with its assets: each program or video asset becomes a child item; assets
     * that carry neither are left out.
     */
    @JvmStatic
    fun fromSharedRef(sharedRef: SharedRef): ContentData {
        val data = PlainContentData()
        data.type = ContentData.Type.SHARED_REF
        data.refType = "shared_ref"
        data.id = sharedRef.id
        data.refId = sharedRef.id
        data.contentId = sharedRef.id
        data.name = sharedRef.name
        data.title = sharedRef.name
        data.seriesId = sharedRef.series_id
        data.network = sharedRef.network
        data.contentType = contentTypeOf(sharedRef.genre_list)
        data.sharedRef = sharedRef
        val children = ArrayList<ContentData>()
        sharedRef.assets?.forEach { asset ->
            val program = asset.program
            val vod = asset.vod
            when {
                program != null -> children.add(fromProgram(program))
                vod != null -> children.add(fromVod(vod))
            }
        }
        data.sharedRefs = children
        return data
    }

    @JvmStatic
    fun fromNetworkData(network: NetworkData): ContentData {
        val data = PlainContentData()
        data.type = ContentData.Type.NETWORK
        data.refType = "network"
        data.id = network.id
        data.refId = network.id
        data.contentId = network.id
        data.network = network.id   // the network page (PlaybackBaseFragment.openNetworkDetails) reads it
        data.name = network.name
        data.title = network.name
        data.providerId = network.provider_id
        data.imageId = network.thumbnail_id
        data.imageFormat = network.thumbnail_formats?.firstOrNull()
        data.networks = network.channel_ids
        data.networkData = network
        return data
    }

    /**
     * An aggregator tile: its kind comes from its ref_type, a tile whose "type" property names a
     * service is a service, one with an action is an action button, any other is external.
     */
    @JvmStatic
    fun fromTile(tile: Tile): ContentData {
        val data = PlainContentData()
        data.type = when {
            Tile.ExternalType.SERVICE.getName() == tile.getExtendedProperty("type") -> ContentData.Type.SERVICE
            else -> toContentType(tile.ref_type)
                ?: if (tile.action != null) ContentData.Type.ACTION_BUTTON else ContentData.Type.EXTERNAL
        }
        data.refType = tile.ref_type
        data.id = tile.ref_id ?: tile.id
        data.refId = data.id
        data.contentId = data.id
        data.name = tile.name ?: tile.tile_name
        data.title = data.name
        data.network = tile.network
        data.duration = tile.duration
        data.contentType = contentTypeOf(tile.genre_list)
        data.tile = tile
        return data
    }

    /**
     * The app's kind of an item by the backend's ref type ("program", "vod", "series", "channel",
     * "network", "shared_ref"); null for any other. An ad tile's series link (hpt AdTileClickListener)
     * builds its item with the kind of "series".
     */
    @JvmStatic
    fun toContentType(refType: String?): ContentData.Type? = when (refType) {
        "program" -> ContentData.Type.PROGRAM
        "vod" -> ContentData.Type.VOD
        "series" -> ContentData.Type.SERIES
        "channel" -> ContentData.Type.CHANNEL
        "network" -> ContentData.Type.NETWORK
        "shared_ref" -> ContentData.Type.SHARED_REF
        else -> null
    }

    /**
     * A row's action card, e.g. the "See More" card that follows a capped row: shown with [title]
     * and told apart by [id], which the screens compare its id and name with.
     */
    @JvmStatic
    fun createActionItem(title: String?, id: String): ContentData {
        val data = PlainContentData()
        data.type = ContentData.Type.ACTION_BUTTON
        data.id = id
        data.contentId = id
        data.name = id
        data.title = title
        return data
    }

    /** The action card of a capped row (the TV recordings screen's name for [createActionItem]). */
    @JvmStatic
    fun createContentData(title: String?, id: String): ContentData = createActionItem(title, id)

    /**
     * The label that heads a group of aggregator tiles (ResponseMapper2 kind 10): an item that only
     * shows [label], with no type of its own; [id] tells it apart, the label when none is given.
     */
    @JvmStatic
    fun fromLabel(label: String?, id: String?): ContentData {
        val data = PlainContentData()
        data.id = id ?: label
        data.contentId = data.id
        data.name = label
        data.title = label
        return data
    }

    /** The value of the named extended metadata field (any case), or null. */
    private fun extendedValue(metadata: List<ExtendedMetaData>?, name: String): String? =
        metadata?.firstOrNull { name.equals(it.field_name, ignoreCase = true) }?.field_value

    /**
     * The channel item of a guide channel (= the core.epg `fromChannel` extension), as a static member
     * for the Java callers (playback5 PlaybackHelper/InlinePlayerSessionFactory, tv MediaResumer,
     * core.util ContentRefUtils).
     */
    @JvmStatic
    fun fromChannel(channel: com.symerex.client.connect.core.epg.Channel): ContentData = fromChannelData(channel.channelData)

    /** [fromChannel] under the names its channel callers use (tv.playback DebouncingChannelPlayer, tv.hpt CTAButtonHandler). */
    @JvmStatic
    fun create(channel: com.symerex.client.connect.core.epg.Channel): ContentData = fromChannel(channel)

    @JvmStatic
    fun map(channel: com.symerex.client.connect.core.epg.Channel): ContentData = fromChannel(channel)

    /** A channel found by a search, before the lineup has it. */

    @JvmStatic
    fun fromChannelData(channel: ChannelData): ContentData {
        val data = PlainContentData()
        data.type = ContentData.Type.CHANNEL
        data.refType = "channel"
        data.contentType = contentTypeOf(channel.category)
        data.id = channel.id ?: channel.channel_id
        data.contentId = data.id
        data.name = channel.name
        data.title = channel.name
        data.network = channel.network
        data.providerId = channel.provider_id
        data.imageId = channel.thumbnail_id
        data.imageFormat = channel.thumbnail_formats?.firstOrNull()
        data.offers = channel.offers
        return data
    }

    /** The item of a search hit, by the kind that the hit carries; null for an empty hit. */
    @JvmStatic
    fun fromSearchResult(result: SearchHitDetails.Result): ContentData? {
        val sharedRef = result.shared_ref
        val program = result.program
        val vod = result.vod
        val series = result.series
        val channel = result.channel
        val network = result.network
        return when {
            sharedRef != null -> fromSharedRef(sharedRef)
            program != null -> fromProgram(program)
            vod != null -> fromVod(vod)
            series != null -> fromSeries(series)
            channel != null -> fromChannelData(channel)
            network != null -> fromNetworkData(network)
            else -> null
        }
    }

    /** [fromRecording] in the form core.recording.RecordingProgramCombiner calls it: a recording with its program, if found. */
    @JvmStatic
    fun toContentData(recording: Recording, program: ProgramData?, catchup: Boolean): ContentData =
        fromRecording(recording, program, catchup)

    /**
     * A carousel item, by the part that it carries (Gson leaves the others null); a VOD item only
     * when includeVod is set. Null for an item with no part that maps, e.g. an advertisement.
     */
    @JvmStatic
    fun toContentData(content: Content, includeVod: Boolean): ContentData? {
        val sharedRef: SharedRef? = content.sharedRef
        val program: ProgramData? = content.programData
        val vod: VideoOnDemandData? = content.vodData
        val series: SeriesData? = content.seriesData
        val channel: ChannelData? = content.channelData
        val network: NetworkData? = content.network
        val tile: Tile? = content.tileItem
        return when {
            sharedRef != null -> fromSharedRef(sharedRef)
            program != null -> fromProgram(program)
            vod != null -> if (includeVod) fromVod(vod) else null
            series != null -> fromSeries(series)
            channel != null -> fromChannelData(channel)
            network != null -> fromNetworkData(network)
            tile != null -> fromTile(tile)
            else -> null
        }
    }
}
