/*
 * Gives the thumbnail image format of an EPG entry's program, or the empty string for a null
 * entry.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.epg.EpgProgramEntry;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.StringUtils;

public final class EpgThumbnailFormatMapper implements EpgProgramMapping {

    @Override
    public final String apply(EpgProgramEntry obj) {
        String str;
        int i = TokenTranslationMaps.ThumbnailTokenMap.id;
        EpgProgramEntry epgProgramEntry = (EpgProgramEntry) obj;
        if (epgProgramEntry == null) {
            str = "";
        } else {
            ProgramData programData = epgProgramEntry.program;
            // A format list without items falls back to "PNG"; only index 0 is read, so a list
            // such as [JPG, PNG] yields "JPG".
            str = StringUtils.hasItems(programData.thumbnail_formats) ? programData.thumbnail_formats.get(0) : "PNG";
        }
        return str;
    }
}
