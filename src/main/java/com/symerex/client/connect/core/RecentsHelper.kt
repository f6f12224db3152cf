/*
 * Builds watch history entries (RecentsListItem) for programs, channels, series, shared references
 * and OTT content, and posts them to the profile repository. The add methods turn a program,
 * recording or channel into ContentData. They let buildRecents or buildChannelRecent produce the
 * items, and then end in postRecents, which saves the list and subscribes a RecordingActionHandler
 * to the result. pendingUpdates is shared mutable state counting those posts. findMediaData is a
 * separate lookup of playable media for a ContentData.
 */
package com.symerex.client.connect.core

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.EpgProgramEntry
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.MediaData
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.RecentsListItem
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.di2.AppComponent
import app.lineup.LineupUtils
import support.RecordingActionHandler
import java.util.concurrent.CountDownLatch

object RecentsHelper {
    @JvmField
    var pendingUpdates = 0
    @JvmField
    var latch: CountDownLatch? = null

    /**
     * Add a catchup recent (recently watched program)
     * @param program the program data
     * @param streamPosition stream progress since start
     * @param addRecentsForChannel whether or not we should add recents for the channel related to the program
     */
    @JvmStatic
    fun addCatchupRecent(program: EpgProgramEntry, recording: Recording, streamPosition: Long, addRecentsForChannel: Boolean) {
        logRecent("Add recents for catchup")

        val programData = program.programData
        // Type and reference are then overwritten, so the main entry always refers to the program
        // by its id, whatever fromRecording had set.
        val contentData = ContentDataMapper.fromRecording(recording, programData, true)
        contentData.type = ContentData.Type.PROGRAM
        contentData.refType = "program"
        contentData.refId = programData.id

        // skipMain is false, so the list starts with the program entry, followed by the series and
        // shared entries as buildRecents decides; the channel entry goes last when requested.
        val recentsListItems = buildRecents(contentData, streamPosition, false)
        if (addRecentsForChannel) {
            recentsListItems.add(buildChannelRecent(program))
        }
        postRecents(recentsListItems)
    }

    @JvmStatic
    fun addLiveRecent(program: EpgProgramEntry?, streamPosition: Long) {
        // Nothing is posted when the entry or its programData is null.
        if (program != null) {
            val p = program.programData

            if (p != null) {
                logRecent("Add Recents for live program. streamPosition = $streamPosition")
                val contentData = ContentDataMapper.fromProgram(p)
                // skipMain is true, so live viewing records no program entry of its own, only
                // series and shared entries plus the channel. Example: a movie with no shared ref
                // posts just the channel entry.
                val recentsListItems = buildRecents(contentData, streamPosition, true)
                recentsListItems.add(buildChannelRecent(program))
                postRecents(recentsListItems)
            }
        }
    }

    @JvmStatic
    fun addChannelRecent(contentData: ContentData, channel: Channel, data: ProgramData?) {
        // Without program data nothing is posted.
        if (data == null) {
            return
        }
        val recentsListItemList = ArrayList<RecentsListItem>()
        val recentsListItem = RecentsListItem().apply {
            ref_type = "channel"
            ref_id = channel.id
            creation_time = TimeUtils.currentTimestamp()
            // A channel entry always starts at stream position zero; only its duration comes from
            // the program.
            current_stream_position = 0.toString()
            duration = data.duration.toString()
            category = StringUtils.join(",", contentData.getCategories())
            // Reads the first lineup, so the channel must have at least one, else an
            // IndexOutOfBoundsException is thrown.
            lineup = channel.lineups[0]
            ottProvider = channel.ottProvider
        }
        recentsListItemList.add(recentsListItem)
        postRecents(recentsListItemList)
    }

    /**
     * @param contentData : Content
     */
    @JvmStatic
    fun buildRecents(contentData: ContentData, streamPosition: Long, skipMain: Boolean): ArrayList<RecentsListItem> {
        // Entries come out in a fixed order: main, then series, then shared. Example: a series
        // episode with a shared ref and skipMain false gives three entries, while a movie without
        // a shared ref and skipMain true gives an empty list.
        val recentsListItemList = arrayListOf<RecentsListItem>()

        if (!skipMain) {
            recentsListItemList.add(ClientUtils.createRecentsItem(contentData, streamPosition))
        }

        // Any content not tagged movies gets a series entry keyed by seriesId, with series_id
        // cleared to an empty string after the copy from the base item.
        if (!ClientUtils.containsCategory("movies", contentData.getCategories())) {
            logRecent("Recents Add Series")
            val recentsSeriesItem = ClientUtils.createRecentsItem(contentData, streamPosition).apply {
                ref_type = "series"
                ref_id = contentData.seriesId
                creation_time = TimeUtils.currentTimestamp()
                series_id = ""
            }
            recentsListItemList.add(recentsSeriesItem)
        }
        var recentsSharedItem: RecentsListItem? = null
        // The shared entry is added only when the shared ref id has text, and it keeps series_id
        // only when seriesId has text.
        if (StringUtils.hasText(contentData.getSharedRefId())) {
            logRecent("Recents Add Shared")
            recentsSharedItem = ClientUtils.createRecentsItem(contentData, streamPosition).apply {
                ref_type = "shared_ref"
                ref_id = contentData.getSharedRefId()
                creation_time = TimeUtils.currentTimestamp()
                if (StringUtils.hasText(contentData.seriesId)) {
                    series_id = contentData.seriesId
                }
                shared_ref_id = contentData.getSharedRefId()
            }
        }
        if (recentsSharedItem != null) {
            recentsListItemList.add(recentsSharedItem)
        }
        return recentsListItemList
    }

    @JvmStatic
    fun buildRecentItem(contentData: ContentData, ottProvider: String): RecentsListItem {
        val recent = RecentsListItem()
        recent.ref_id = contentData.refId
        recent.ref_type = contentData.refType
        recent.current_stream_position = 0.toString()
        recent.category = StringUtils.join(",", contentData.getCategories())
        recent.creation_time = TimeUtils.currentTimestamp()
        recent.em_format = contentData.emFormat
        recent.duration = contentData.duration.toString()
        recent.completed = false
        recent.ottProvider = ottProvider
        recent.lineup = "bte2"

        if (StringUtils.hasText(contentData.seriesId)) {
            recent.series_id = contentData.seriesId
        }

        if (StringUtils.hasText(contentData.getSharedRefId())) {
            recent.shared_ref_id = contentData.getSharedRefId()
        }

        return recent
    }

    @JvmStatic
    fun logRecent(message: String) {
        AppLogger.getInstance().debug("v", message)
    }

    /**
     * Build a channel recent
     * @param program the program data
     * @return the RecentsListItem
     */
    @JvmStatic
    fun buildChannelRecent(program: EpgProgramEntry): RecentsListItem {
        // Unlike addChannelRecent, this sets no lineup or ottProvider; the channel id, the
        // duration and the comma-joined categories all come from the program.
        logRecent("Recents Add Channel")
        val channelRecent = RecentsListItem()
        channelRecent.ref_type = "channel"
        channelRecent.ref_id = program.programData.channel_id
        channelRecent.creation_time = TimeUtils.currentTimestamp()
        channelRecent.current_stream_position = 0.toString()

        channelRecent.duration = program.programData.duration.toString()
        channelRecent.category = StringUtils.join(",", program.programData.category)
        return channelRecent
    }

    /**
     * Finds the media to play for the given content, or null if none matches.
     */
    @JvmStatic
    fun findMediaData(contentData: ContentData): MediaData? {
        var mediaData: MediaData? = null

        // Reference types other than program, channel, vod and series leave the result null.
        when (contentData.refType) {
            "program", "channel" -> {
                mediaData = LineupUtils.findLinearMediaFromEpg(contentData)
            }
            "vod" -> {
                val vod = contentData.vodData
                val ottDeeplinkHandler = AppManager.getDependencies().getOttDeeplinkHandler()
                // For VOD, the first media whose media_class equals the deeplink the handler
                // returns for the provider is chosen, and that media object gets providerId
                // written onto it.
                if (StringUtils.allNotNull(vod) && StringUtils.hasItems(vod!!.media)) {
                    for (data in vod.media) {
                        val deeplinkForProvider = ottDeeplinkHandler.getDeeplinkForProvider(vod!!.provider_id)

                        if (data.media_class == deeplinkForProvider) {
                            data.providerId = vod.provider_id

                            mediaData = data
                            break
                        }
                    }
                }
            }
            "series" -> {
                val series = contentData.seriesData
                // For series, the first media entry is taken when the list is non-empty.
                if (StringUtils.allNotNull(series) && StringUtils.hasItems(series!!.media) && !series.media.isEmpty()) {
                    mediaData = series.media[0]
                }
            }
        }
        return mediaData
    }

    /** The recents entry for [content] watched up to [position] (as ClientUtils.buildRecentsItem builds it). */
    @JvmStatic
    fun createRecent(content: ContentData, position: Long): RecentsListItem =
        ClientUtils.buildRecentsItem(content, position)

    /** @param recentsListItemList post all given recents */
    @JvmStatic
    fun postRecents(recentsListItemList: ArrayList<RecentsListItem>) {
        // Each call saves the whole list in one repository request and counts it in
        // pendingUpdates; the result goes to a new RecordingActionHandler.
        val repo = AppManager.dependencies.getProfileRepository()
        val resultSingle = repo.saveRecents(recentsListItemList)
        pendingUpdates++
        resultSingle.subscribe(RecordingActionHandler())
    }

    /** The recents entry for OTT [content] opened in the app of [ottProvider] (see [buildRecentItem]). */
    @JvmStatic
    fun createRecent(content: ContentData, ottProvider: String): RecentsListItem = buildRecentItem(content, ottProvider)

    /** [postRecents] for recents that a caller gathered in an untyped list; every element must be a RecentsListItem. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun saveRecents(recents: ArrayList<Any?>) = postRecents(recents as ArrayList<RecentsListItem>)

    /** [addLiveRecent], under the name the playback progress callback (app.browse.CallbackDispatcher kind 9) posts by. */
    @JvmStatic
    fun updateProgress(program: EpgProgramEntry?, streamPosition: Long) = addLiveRecent(program, streamPosition)
}
