/*
 * Supplies the description of the program held by an EPG entry as an EpgProgramMapping; a null
 * entry yields the empty string instead.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.epg.EpgProgramEntry;

public final class EpgProgramDescriptionMapper implements EpgProgramMapping {

    @Override
    public final String apply(EpgProgramEntry obj) {
        int i = TokenTranslationMaps.ThumbnailTokenMap.id;
        EpgProgramEntry epgProgramEntry = (EpgProgramEntry) obj;
        return epgProgramEntry == null ? "" : epgProgramEntry.program.description;
    }
}
