package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.util.Result2
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.ProgramResponse
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.functions.Function

/**
 * Reads the catch-up details answer: the first program the guide still offers as catch-up
 * becomes the recording that plays it (status completed, the airing's times and ids); an answer
 * with no such program is a Failure.
 */
class CatchupDetailsMapper : Function<ProgramResponse, Result2<Recording>> {
    override fun apply(response: ProgramResponse): Result2<Recording> {
        val program = response.programs.orEmpty().firstOrNull { it.is_catchup_enabled || it.is_startover_enabled }
            ?: return Result2.Failure
        return Result2.Success(toCatchupRecording(program))
    }

    companion object {
        @JvmField
        val INSTANCE = CatchupDetailsMapper()

        /**
         * The catch-up recording of an airing: nothing is stored, so its id (and its stream's uid) is the program's; its
         * stream is the airing's span, channel, shard, media and SKUs as the answer gives them (what a recording session plays).
         */
        @JvmStatic
        fun toCatchupRecording(program: ProgramData): Recording = Recording().apply {
            id = program.id
            program_id = program.id
            channel_id = program.channel_id
            name = program.name
            description = program.description
            series_id = program.series_id
            series_name = program.series_name
            shared_ref_id = program.shared_ref_id
            media_class = program.media_class
            media_aspect_ratio = program.media_aspect_ratio
            child_protection_rating = program.child_protection_rating
            season_number = program.season_number
            start_time = program.start_time
            end_time = program.end_time
            recording_start_time = program.start_time
            recording_end_time = program.end_time
            rec_uid = program.id
            backend_channel_id = program.channel_id
            netpvr_shard_id = program.netpvr_shard_id
            media_id = program.media?.firstOrNull()?.media_id
            sku_id = program.sku_ids
            recording_status = "completed"
            category = program.category
            genre_list = program.genre_list
        }
    }
}
