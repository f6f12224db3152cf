package app.blackout

import com.symerex.client.connect.core.epg.EpgProgramEntry
import com.symerex.client.rest.data.ProgramData
import io.reactivex.rxjava3.functions.Function

/**
 * The program a channel shows at the polled time (EpgChannelManager.getProgramsSingle) as the guide
 * entry that keys the blackout timelines; its only user is CompositeMapper kind 0, the blackout
 * range poll of BlackoutRangeChecker.
 */
class ProgramEntryMapper : Function<Any, EpgProgramEntry> {
    override fun apply(program: Any): EpgProgramEntry = EpgProgramEntry(program as ProgramData)
}
