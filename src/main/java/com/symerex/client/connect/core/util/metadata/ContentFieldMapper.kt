/*
 * Turns one ContentData item into a single display string, with the field chosen once by the mode
 * passed to the constructor. Each mode checks the item's optional sources (VOD, series, program,
 * shared ref, tile) in a fixed order and uses the first one that is present. Channel number and
 * network can look up the program's channel in the EPG repository of the app component. Any mode
 * outside the five constants builds a recording-expiry label from string resources.
 */
package com.symerex.client.connect.core.util.metadata

import app.guide.AppUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.TimeFormatter
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.di2.AppComponent
import java.util.Calendar
import java.util.Date

class ContentFieldMapper(val mode: Int): TokenTranslationMaps.ContentDataTranslator {
    /**
     * These are the valid mode values. A mode that matches none of them goes to the
     * recording-expiry branch of apply.
     */
    companion object {
        const val ACTORS_FIELD = 0
        const val AIRTIME_FIELD = 1
        const val CHANNEL_NUMBER_FIELD = 2
        const val NETWORK_FIELD = 3
        const val YEAR_FIELD = 4
    }

    override fun apply(data: ContentData): String {
        // Fields with no usable source return an empty string. NETWORK is the exception: it
        // returns whatever network ends up as, and a missing one fails (RxJava takes no null).
        var result: String? = ""
        when (mode) {
            ACTORS_FIELD -> {
                // Only the first non-null source is read. If vodData exists with an empty actor
                // list, seriesData is never tried and the result is empty.
                var actors: List<String>? = null
                if (data.vodData != null) {
                    actors = data.vodData.actors_list
                } else if (data.seriesData != null) {
                    actors = data.seriesData.actors_list
                } else if (data.programData != null) {
                    actors = data.programData.actors_list
                } else if (data.sharedRef != null) {
                    actors = data.sharedRef.actors_list
                } else if (data.tile != null) {
                    actors = data.tile.actors_list
                }
                result = if (StringUtils.isNotEmpty(actors)) {
                    StringUtils.join(", ", actors)
                } else {
                    ""
                }
            }
            AIRTIME_FIELD -> {
                val startTime = data.getStartTime()
                val endTime = data.getEndTime()
                // Both times must be non-zero. Each is multiplied by 1000 before formatting, so a
                // start of 60 is passed on as 60000.
                result = if (startTime != 0L && endTime != 0L) {
                    TimeFormatter.formatTimeRange(startTime * 1000, endTime * 1000)
                } else {
                    ""
                }
            }
            CHANNEL_NUMBER_FIELD -> {
                val type = data.type
                // Only PROGRAM items get a channel number. Other types, or a channel id that the
                // repository cannot find, keep the empty string.
                if (type == ContentData.Type.PROGRAM) {
                    val component: AppComponent = AppManager.dependencyProvider.component as AppComponent
                    val channel = component.getEpgRepository().getChannel(data.programData.channel_id)

                    result =
                        if (channel != null) channel.number.toString() else ""
                }
            }
            NETWORK_FIELD -> {
                var network = data.network

                // A network already on the item wins. Otherwise only the first present source
                // among programData, sharedRef and tile is consulted. So if programData exists but
                // its channel is not found, sharedRef and tile are skipped and network keeps its
                // original value.
                if (StringUtils.isEmpty(network) && data.programData != null) {
                    val component: AppComponent = AppManager.dependencyProvider.component as AppComponent
                    val channel = component.getEpgRepository().getChannel(data.programData.channel_id)

                    if (channel != null) {
                        network = channel.network
                    }
                } else if (StringUtils.isEmpty(network) && data.sharedRef != null) {
                    network = data.sharedRef.network
                } else if (StringUtils.isEmpty(network) && data.tile != null) {
                    network = data.tile.network
                }

                result = network
            }
            // This uses the same source priority as actors. The shared ref passes 0 as the
            // availability argument. The tile stores both values as strings, which are parsed to
            // Long (blank ones become 0) and passed to formatYear rather than formatDate.
            YEAR_FIELD -> if (data.vodData != null) {
                result = AppUtils.formatDate(
                    data.vodData.original_air_date,
                    data.vodData.start_of_availability
                )
            } else if (data.seriesData != null) {
                result = AppUtils.formatDate(
                    data.seriesData.latest_original_air_date,
                    data.seriesData.start_of_availability
                )
            } else if (data.sharedRef != null) {
                result = AppUtils.formatDate(
                    data.sharedRef.original_air_date,
                    0
                )
            } else if (data.tile != null) {
                result = AppUtils.formatYear(
                    if (StringUtils.isNotBlank(data.tile.original_air_date))
                        data.tile.original_air_date.toLong()
                    else
                        0L,
                    if (StringUtils.isNotBlank(data.tile.start_of_availability))
                        data.tile.start_of_availability.toLong()
                    else
                        0.toLong()
                )
            } else if (data.vodData == null) {
                // This runs when none of the four sources is present, and startOfAvailability
                // fills both arguments.
                result = AppUtils.formatDate(data.startOfAvailability, data.startOfAvailability)
            }

            else ->{
                // For individual recordings the recording comes from the item itself, and for a
                // shared ref it is the latest-expiring recording. In all other cases it is the
                // program's recording, kept only if it is recorded or ongoing.
                var recording: Recording ?= null
                if (data.type === ContentData.Type.INDIVIDUAL_RECORDING) {
                    recording = data.recording
                } else if (data.type === ContentData.Type.SHARED_REF) {
                    recording = RecordingUtils.getLatestExpiringRecording(
                        data.getSharedRefId()
                    )
                }else{
                    val programRecording = data.programData?.id?.let { RecordingUtils.getRecordingForProgram(it) }
                    if (programRecording != null && RecordingUtils.isRecordedOrOngoing(programRecording)) {
                        recording = programRecording
                    }
                }
                // No recording, or an expiry_time of 0, keeps the empty string. expiry_time is
                // multiplied by 1000 to build both the Date and the Calendar.
                if(recording != null && recording.expiry_time!=0L){
                    var date = Date(recording.expiry_time*1000)
                    // Expiring today shows the time, otherwise the date
                    if (TimeUtils.isSameDay(Calendar.getInstance(),
                            TimeUtils.toCalendar(recording.expiry_time*1000)))
                    {
                        // The time follows the device's 12/24-hour setting and the formatter's
                        // locale.
                        val expiryTime= TimeUtils.formatTime(date, true,
                            ClientUtils.is24HourTimeFormatEnabled(), TimeFormatter.getLocale())

                        result =  AppManager.dependencies.getResourceProvider().getString(R.string.downloads_available_until_time,expiryTime)
                    } else {
                        // On any other day the date is formatted as M/d/yy and then placed into
                        // the available-until resource string, which reuses result.
                        result = TimeUtils.format(
                            "M/d/yy", date)

                        result = AppManager.dependencies.getResourceProvider().getString(R.string.downloads_available_until,result)
                    }
                }
            }
        }

        return result!!
    }

}
