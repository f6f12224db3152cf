package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingMaster
import com.symerex.client.rest.data.SeriesRecording
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Function
import java.util.Optional
import java.util.concurrent.Callable

/**
 * The steps of RecordingManager.loadProgramRecordingState (a program's recording with the program's
 * details) and RecordingManager.scheduleSeries (the profile's series recordings brought into the
 * local store).
 */

/** The repository's answer for the program's recording as a result: Success, or Empty when it has none. */
class ProgramLookupMapper(private val programId: String) : Function<Optional<Recording>, SingleSource<Result2<Recording>>> {

    override fun apply(recording: Optional<Recording>): SingleSource<Result2<Recording>> {
        if (!recording.isPresent) {
            AppLogger.getInstance().debug(RecordingManager.TAG, "No recording for program {}", programId)
            return Single.just(Result2.Empty)
        }
        return Single.just(Result2.Success(recording.get()))
    }
}

/** Kind 1: the guide's details of the program (blocking; run on the io scheduler). */
class RecordingLookupCallable(private val programId: String, private val kind: Int) : Callable<ProgramData> {

    override fun call(): ProgramData = when (kind) {
        1 -> RecordingManager.api.guideApi.getProgramDetails(programId).blockingFirst()
        else -> throw IllegalArgumentException("Unknown lookup kind $kind")
    }
}

/** A program's details as a loaded result. */
class RemindTrackerMapper : Function<ProgramData, Any> {

    override fun apply(program: ProgramData): Any = Result2.Success(program)

    companion object {
        @JvmField
        val INSTANCE = RemindTrackerMapper()
    }
}

/**
 * Joins the program's recording and its details: the recording as content (with the program's
 * details when they loaded), else the program alone, else NotLoaded.
 */
class ProgramRecordingZipper : BiFunction<Result2<Recording>, Any, Result2<ContentData>> {

    override fun apply(recording: Result2<Recording>, program: Any): Result2<ContentData> {
        val programData = (program as? Result2.Success<*>)?.value as? ProgramData
        return when {
            recording is Result2.Success -> Result2.Success(ContentDataMapper.fromRecording(recording.value, programData))
            programData != null -> Result2.Success(ContentDataMapper.fromProgram(programData))
            else -> Result2.NotLoaded
        }
    }

    companion object {
        @JvmField
        val INSTANCE = ProgramRecordingZipper()
    }
}

