/*
 * Returns the description field of a ProgramData for token translation, or the empty string when
 * the program is null.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.rest.data.ProgramData;

public final class ProgramDescriptionMapper implements TokenTranslationMaps.ProgramTranslator {

    @Override
    public final String apply(ProgramData obj) {
        int i = TokenTranslationMaps.ProgramTokenMap.id;
        ProgramData programData = (ProgramData) obj;
        return programData == null ? "" : programData.description;
    }
}
