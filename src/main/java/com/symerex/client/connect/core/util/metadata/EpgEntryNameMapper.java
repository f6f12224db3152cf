/*
 * Returns the name of the program inside an EPG program entry for token translation, giving the
 * empty string when the entry itself is null.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.epg.EpgProgramEntry;
import com.symerex.client.connect.core.epg.EpgSeriesEntry;

public final class EpgEntryNameMapper implements TokenTranslationMaps.EpgTranslator {

    @Override
    public final String apply(EpgProgramEntry obj) {
        int i = TokenTranslationMaps.EpgTokenMap.id;
        EpgProgramEntry epgSeriesEntry = obj;
        return epgSeriesEntry == null ? "" : epgSeriesEntry.program.name;
    }
}
