package com.symerex.client.connect.core.epg

import com.symerex.client.rest.data.liteEpg.LiteProgramData
import com.symerex.client.util.TimeUtils

class EpgSeriesEntry(var programData: LiteProgramData) {

    /**
     * The empty LiteProgramData only satisfies the primary constructor and is replaced at once.
     */
    constructor(startTime: Long, name: String, endTime: Long, channelId: String) : this(LiteProgramData()) {
        programData = EpgUtils.createLiteProgram(startTime, name, endTime, channelId)
        airing = programData
    }

    /**
     * Whether the entry still waits for its data, a TBA placeholder ([isPlaceholder]): the guide's merge
     * (EpgUtils.findOverlapIndex/findEndIndex) replaces only such entries with loaded programs, and
     * EpgUtils.loadProgramBlock answers them with a TBA block instead of a stored program.
     */
    fun isLive(): Boolean = isPlaceholder()

    /** Whether the program airs now: from its start (inclusive) to its end, in seconds. */
    fun isOnNow(): Boolean {
        val now = TimeUtils.now()
        return programData.startTime <= now && now < programData.endTime
    }

    fun duration(): Long {
        return programData.endTime - programData.startTime
    }

    /**
     * Placeholder entries are recognized solely by the "_tba_" marker in the id.
     */
    fun isPlaceholder(): Boolean {
        return programData.id.contains("_tba_")
    }

    val data: LiteProgramData
        get() = programData

    /** The program's airing: its times and channel (= programData; a field for EpgFragment and DiffUpdateTask). */
    @JvmField
    var airing: LiteProgramData = programData

    val endTime: Long
        get() = programData.endTime

    /** A lite program carries no channel id of its own. */
    val isLite: Boolean
        get() = programData.channelId.isEmpty()

    /** Whether the entry stands for an announced program (not a "_tba_" placeholder), as the inline series preview asks. */
    fun hasProgram(): Boolean = !isPlaceholder()

    /** The id of the entry's program. */
    fun getProgramId(): String = programData.id
}
