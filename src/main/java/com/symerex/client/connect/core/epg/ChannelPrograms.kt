package com.symerex.client.connect.core.epg

import com.symerex.client.rest.data.ProgramData

/** The programs the guide gave for one channel, by program id in airing order (EpgChannelManager.loadPrograms). */
class ChannelPrograms(val channelId: String, programs: List<ProgramData>) {

    private val programDataMap = LinkedHashMap<String, ProgramData>()

    init {
        for (program in programs.sortedBy { it.start_time }) {
            programDataMap[program.id] = program
        }
    }

    fun getProgramDataMap(): Map<String, ProgramData> = programDataMap
}
