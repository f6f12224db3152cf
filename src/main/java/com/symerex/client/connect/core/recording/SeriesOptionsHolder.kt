/*
 * Holds one content item's series identity, whether its program is eligible, and the series
 * recording options read once from SeriesOptionsRepository. Eligibility is fixed at construction
 * from the current recording state. optionsModel is lateinit, so loadOptions must be subscribed
 * before options or currentOptions is read. A failed read sets an empty placeholder for the series
 * but leaves optionsLoaded false, so the error still reaches the subscriber and the next call
 * reads again.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOptionsRepository
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.core.Completable
class SeriesOptionsHolder(
    contentData: ContentData,
    private val optionsRepository: SeriesOptionsRepository
) {
    val seriesId = contentData.seriesId

    val seriesName = contentData.seriesName

    val contentData = contentData

    val isEligibleProgram: Boolean

    val options: SeriesRecordingOptions
        get() = optionsModel

    private var optionsLoaded = false

    private lateinit var optionsModel: SeriesRecordingOptions

    init {

        if (contentData.type != ContentData.Type.SERIES) {
            val program = contentData.programData
            val isRecorded = RecordingUtils.hasRecording(program)
            val hasScheduledRecording =
                RecordingUtils.hasScheduledRecordingOnChannel(seriesId, contentData.channelId)
            val existsOnLibrary = isRecorded || hasScheduledRecording

            val isContentFinished =
                contentData.isLinear() && contentData.endTime < TimeUtils.getCurrentTime()
            // Only PROGRAM content qualifies, and only if it is neither recorded nor scheduled on
            // its channel, or if it is linear and has already ended. SERIES content is never
            // eligible.
            isEligibleProgram = contentData.type == ContentData.Type.PROGRAM && (!existsOnLibrary || isContentFinished)
        } else {
            isEligibleProgram = false
        }
    }

    fun loadOptions(): Completable {
        if (optionsLoaded) {
            return Completable.complete()
        }

        return optionsRepository.readOptions(seriesId)
            .doOnSuccess { options ->
                optionsModel = options
                optionsLoaded = true
            }
            .doOnError { optionsModel = SeriesRecordingOptions(seriesId, emptyList(), null) }
            .ignoreElement()
    }

    /** The options as they stand now (the series options controller's name for [options]). */
    fun currentOptions(): SeriesRecordingOptions = options

    /** The series title the confirmations name ([seriesName], empty when the content has none). */
    val seriesTitle: String
        get() = seriesName ?: ""
}
