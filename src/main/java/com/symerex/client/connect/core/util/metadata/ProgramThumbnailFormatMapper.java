/*
 * Picks the first thumbnail format listed on a ProgramData and defaults to "PNG" when the list has
 * no items. A null program gives the empty string.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.StringUtils;

public final class ProgramThumbnailFormatMapper implements TokenTranslationMaps.ProgramTranslator {

    @Override
    public final String apply(ProgramData obj) {
        int i = TokenTranslationMaps.ProgramTokenMap.id;
        ProgramData programData = (ProgramData) obj;
        return programData == null ? "" : StringUtils.hasItems(programData.thumbnail_formats) ? programData.thumbnail_formats.get(0) : "PNG";
    }
}
