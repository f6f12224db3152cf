/*
 * Pairs each stored recording with its program from a ProgramResponse by program id. Returns an
 * Observable of the resulting content, one item per recording, in the recordings' order.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.ProgramResponse
import com.symerex.client.rest.data.Recording

/**
 * Mapper that receives a ProgramResponse, and combines the program details with the saved
 * recordings list, emitting the content updates.
 *
 */
class RecordingProgramMapper<T, R> constructor(private val recordings: List<Recording>) :
    io.reactivex.rxjava3.functions.Function<Any, Any> {
    override fun apply(programs: Any): Any {
        programs as ProgramResponse
        val map: MutableMap<String, ProgramData> = mutableMapOf()

        // If the response has duplicate ids, the last program with that id wins.
        programs.programs.forEach { map[it.id] = it }

        val recordings: MutableList<ContentData> = ArrayList(this.recordings.size)
        this.recordings.forEach {
            // A recording whose program is missing from the response is still mapped, with a null
            // program.
            val program = map[it.program_id]
            val content: ContentData = ContentDataMapper.fromRecording(it, program, false)
            recordings.add(content)
        }

        return io.reactivex.rxjava3.core.Observable.fromIterable(recordings)
    }
}
