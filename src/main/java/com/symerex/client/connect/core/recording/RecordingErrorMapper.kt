/*
 * One Rx Function class whose behaviour is chosen by an opcode fixed at construction, and the
 * companion exposes one shared instance per opcode. Opcodes 0 and 2 turn a throwable into a
 * failing Completable, translating HTTP errors first. Opcode 1 gives a Single that either fails or
 * succeeds with a zeroed usage summary. Opcodes 3 and 4 flatten search hits or programs into an
 * Observable, and any other opcode extracts a ContentData's program id.
 */
package com.symerex.client.connect.core.recording

import com.google.gson.GsonBuilder
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.MobiRestUtility
import com.symerex.client.rest.data.RecordingUsageSummary
import com.symerex.client.rest.data.SearchDetailsResponse
import com.symerex.client.rest.data.ProgramResponse
import com.symerex.platform.core.dto.ErrorWrapper
import retrofit2.HttpException

class RecordingErrorMapper(private val mOpCode: Int) : io.reactivex.rxjava3.functions.Function<Any, Any> {

    override fun apply(t: Any): Any {
        when (mOpCode) {
            0 -> {
                val throwable = t as Throwable
                // Only HttpException is turned into a series error. Other throwables go to
                // Completable.error unchanged.
                if (throwable is HttpException)
                    return RecordingManager.parseSeriesError(throwable)
                return io.reactivex.rxjava3.core.Completable.error(throwable)
            }
            1 -> {
                val throwable = t as Throwable
                // extractMobiError may give null, and in that case the Single below fails with the
                // original throwable.
                val error = MobiRestUtility.extractMobiError(throwable)
                // REC-118 is answered with an empty usage summary instead of an error
                return if ("REC-118".equals(error?.errorCode, ignoreCase = true)) {
                    // All three counters are set to zero, so the caller sees no recording time
                    // used or available rather than an error.
                    val wrapper = RecordingUsageSummary()
                    wrapper.time_used = 0
                    wrapper.time_available = 0
                    wrapper.time_alloted = 0
                    io.reactivex.rxjava3.core.Single.just(wrapper)
                } else
                    io.reactivex.rxjava3.core.Single.error(error ?: throwable)
            }
            2 -> {
                var throwable = t as Throwable
                if (throwable is HttpException) {
                    val error: DNDLimitReachedException? = try {
                        // A missing response or error body leaves error null, so the original
                        // HttpException is kept.
                        throwable.response()?.errorBody()?.let { responseBody ->
                            val reader = responseBody.charStream()
                            val wrapper = GsonBuilder().create().fromJson(reader, ErrorWrapper::class.java)
                            DNDLimitReachedException(wrapper)
                        }
                    } catch (e: Exception) {
                        // If the error body cannot be read or parsed as ErrorWrapper, apply itself
                        // throws IllegalArgumentException instead of returning a failed
                        // Completable.
                        throw IllegalArgumentException("Can not perform Update Recording Operation", e)
                    }
                    throwable = error ?: throwable
                }
                return io.reactivex.rxjava3.core.Completable.error(throwable)
            }
            3 -> {
                val hits = (t as SearchDetailsResponse).hits
                // fromIterable rejects a null list with NullPointerException and emits each hit in
                // list order.
                return io.reactivex.rxjava3.core.Observable.fromIterable(hits)
            }
            4 -> {
                val programs = (t as ProgramResponse).programs
                return io.reactivex.rxjava3.core.Observable.fromIterable(programs)
            }
            else -> return (t as ContentData).programData!!.id
        }

    }

    /**
     * The instances hold nothing but their opcode, so one of each can be shared by every chain.
     */
    companion object {

        @JvmField
        val HTTP_ERROR_MAPPER = RecordingErrorMapper(0)
        @JvmField
        val MOBI_ERROR_MAPPER = RecordingErrorMapper(1)
        @JvmField
        val DND_ERROR_MAPPER = RecordingErrorMapper(2)
        @JvmField
        val SEARCH_HITS_MAPPER = RecordingErrorMapper(3)
        @JvmField
        val PROGRAMS_MAPPER = RecordingErrorMapper(4)
        /**
         * Opcode 5 falls to the else branch, which throws NullPointerException when the
         * ContentData has no programData.
         */
        @JvmField
        val PROGRAM_ID_MAPPER = RecordingErrorMapper(5)
    }
}
